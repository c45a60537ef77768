/*
 * Renders download-list rows for nodes that have children, as folders. A full bind shows the
 * cover, title, size, progress and state icon of the first child whose task is in state 1, falling
 * back to the folder node itself, plus the child count, and wires the row's click and check
 * handlers. A bind with payloads refreshes only the progress bar and size text. The editMode flag
 * is pushed in by DownloadPage.toggleEditMode and decides whether the checkbox shows and what a
 * row click does; checkbox changes are written onto the node and announced with a RefreshEvent so
 * the page can recount its selection.
 */
package com.weibo.planetvideo.download.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.danmaku.DanmakuUtils;
import com.weibo.planetvideo.download.manager.DownloadUtils;
import com.weibo.planetvideo.download.model.DownloadNode;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import java.util.List;

public class DownloadFolderAdapter extends LayoutDelegate {

    /**
     * Read at bind time and inside the click handler, so a change shows up only after rows rebind;
     * DownloadPage calls notifyDataSetChanged right after setting it.
     */
    private boolean editMode = false;

    @Override
    public int getLayoutId() {
        return R.layout.item_video_download_folder;
    }

    @Override
    public Class getModelType() {
        return DownloadNode.class;
    }

    @Override
    protected boolean isForViewType(Object item, int position) {
        return isFolderViewType((DownloadNode) item, position);
    }

    @Override
    protected void onBindViewHolder(Object item, WeiboViewHolder holder, int position) {
        bindFolderView((DownloadNode) item, (ItemViewHolder) holder, position);
    }

    @Override
    protected void onBindViewHolder(Object item, WeiboViewHolder holder, int position, List payloads) {
        bindFolderPartial((DownloadNode) item, (ItemViewHolder) holder, position, payloads);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Every view is looked up again on each bind, and every listener is replaced, so a recycled
     * holder carries nothing from the row it showed before.
     */
    protected void bindFolderView(DownloadNode model, ItemViewHolder holder, int position) {
        ViewGroup check = (ViewGroup) holder.findView(R.id.video_download_folder_select_wrapper);
        CheckBox checkbox = (CheckBox) holder.findView(R.id.video_download_folder_select);
        ImageView ivCover = (ImageView) holder.findView(R.id.video_download_folder_cover);
        ImageView ivStateIcon = (ImageView) holder.findView(R.id.video_download_folder_icon);
        TextView tvStateText = (TextView) holder.findView(R.id.video_download_folder_state);
        TextView tvItemCount = (TextView) holder.findView(R.id.video_download_folder_count);
        TextView tvTitle = (TextView) holder.findView(R.id.video_download_folder_message);
        ProgressBar pb = (ProgressBar) holder.findView(R.id.video_download_folder_progress);
        TextView tvProgress = (TextView) holder.findView(R.id.video_download_folder_size);

        // Summary fields come from one child while the count comes from the folder; for example, a
        // folder of 3 whose second child is downloading shows that child's cover, title and
        // progress with a count of 3.
        DownloadNode display = resolveDisplayItem(model);
        ImageLoader.with(getWeiboContext().getSourceContext()).load(display.task.getPlayUrl())
                .centerCrop()
                .into(ivCover);
        tvTitle.setText(DanmakuUtils.htmlToSpannable(display.task.getVideoInfo().getTitle()));
        tvProgress.setText(String.format("%s/%s", DownloadUtils.formatSize(display.task.getDownloadedSize()),
                DownloadUtils.formatSize(display.task.getTotalSize())));

        tvItemCount.setText(String.valueOf(model.getChildCount()));

        // Integer percentage; 30 MB downloaded of 120 MB gives 0.25 * 100 = 25. A total of 0 shows
        // 0 rather than dividing by zero.
        pb.setProgress(display.task.getTotalSize() == 0 ? 0 :
                (int) ((float) display.task.getDownloadedSize() / display.task.getTotalSize() * 100.0F));
        // state 1 is downloading; 3 and 5 show the paused icon, anything else the waiting icon
        pb.setProgressDrawable(BaseApp.getApp().getDrawable(display.task.getState() == 1 ? R.drawable.video_download_folder_item_seekbar : R.drawable.video_download_folder_item_seekbar_pause));
        tvStateText.setText(display.task.getStateText());
        if (display.task.getState() == 1) {
            ivStateIcon.setImageDrawable(BaseApp.getApp().getDrawable(R.drawable.ic_video_download_white_downloading));
        } else if (display.task.getState() == 3 || display.task.getState() == 5) {
            ivStateIcon.setImageDrawable(BaseApp.getApp().getDrawable(R.drawable.ic_video_download_white_pause));
        } else {
            ivStateIcon.setImageDrawable(BaseApp.getApp().getDrawable(R.drawable.ic_video_download_white_waiting));
        }

        // The lambdas capture this bind's views and model, so clicks always act on the item
        // currently bound.
        holder.itemView.setOnClickListener(v -> onFolderClick(check, v));
        // The listener is set before setChecked below; if restoring the model's flag changes the
        // box, the callback rewrites that same flag on this model and posts a RefreshEvent, and
        // the previous item is never touched.
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> onItemCheckChanged(model, buttonView, isChecked));
        check.setOnClickListener(v -> toggleCheck(checkbox, v));
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkbox.setChecked(model.isSelected());
    }

    /**
     * In edit mode a row tap is routed through the wrapper's click, which flips the checkbox and
     * so reaches onItemCheckChanged. Outside edit mode it opens the download page with
     * only_downloading set, which DownloadPage reads in onCreateView.
     */
    private void onFolderClick(ViewGroup check, View v) {
        if (editMode) {
            check.callOnClick();
        } else {
            Bundle b = getStatisticsBundle();
            b.putBoolean("only_downloading", true);
            PageNavigator.openDownloadPage(b);
        }
    }

    /**
     * DownloadPage.handleRefreshEvent receives this event and redraws the delete and select-all
     * buttons from the updated flags.
     */
    private static void onItemCheckChanged(DownloadNode model, CompoundButton buttonView, boolean isChecked) {
        model.setSelected(isChecked);
        MainThreadBus.getInstance().post(new DownloadPage.RefreshEvent());
    }

    private static void toggleCheck(CheckBox checkbox, View v) {
        checkbox.setChecked(!checkbox.isChecked());
    }

    /**
     * Returns the first child in state 1 in list order; with no such child it returns the folder
     * node, whose own task then supplies the display fields.
     */
    private DownloadNode resolveDisplayItem(DownloadNode model) {
        for (DownloadNode node : model.getChildren()) {
            if (node.task.getState() == 1) {
                return node;
            }
        }
        return model;
    }

    /**
     * Nodes with children go to this delegate; whether the position is used is left to overriding
     * classes.
     */
    protected boolean isFolderViewType(DownloadNode node, int position) {
        return node.hasChildren();
    }

    /**
     * The payload contents are not inspected: any non-empty list means a progress-only update, and
     * a null or empty list means a full rebind.
     */
    protected void bindFolderPartial(DownloadNode model, ItemViewHolder holder, int position, List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            bindFolderView(model, holder, position);
            return;
        }

        DownloadNode display = resolveDisplayItem(model);
        ProgressBar pb = (ProgressBar) holder.findView(R.id.video_download_folder_progress);
        TextView tvProgress = (TextView) holder.findView(R.id.video_download_folder_size);
        pb.setProgress(display.task.getTotalSize() == 0 ? 0 :
                (int) ((float) display.task.getDownloadedSize() / display.task.getTotalSize() * 100.0F));
        tvProgress.setText(String.format("%s/%s", DownloadUtils.formatSize(display.task.getDownloadedSize()),
                DownloadUtils.formatSize(display.task.getTotalSize())));
    }
}
