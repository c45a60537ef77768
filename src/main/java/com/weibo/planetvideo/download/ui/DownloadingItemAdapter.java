/*
 * Binds DownloadNode rows: cover, duration, title, size, progress bar and state text. A bind with
 * a non-empty payload list refreshes only progress, size and state; any other bind sets everything
 * and reattaches the listeners. In select mode, tapping a row toggles its checkbox, which stores
 * the choice on the node and posts a RefreshEvent. Outside select mode, a tap passes the task to
 * addTask and a long press opens a one-item menu that deletes the task.
 */
package com.weibo.planetvideo.download.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.danmaku.DanmakuUtils;
import com.weibo.planetvideo.download.model.DownloadNode;
import com.weibo.planetvideo.download.manager.DownloadUtils;
import com.weibo.planetvideo.download.manager.VideoDownloadManager;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.utils.dialog.ActionDialog;

import java.util.ArrayList;
import java.util.List;

public class DownloadingItemAdapter extends LayoutDelegate {

    /**
     * Read when a row is bound and again when it is clicked: the checkbox's visibility changes
     * only on rebind, but click and long-click behavior changes at once.
     */
    private boolean selectMode = false;
    /**
     * Created on the first bindItem and also used by buildDeleteItem, which runs only from a long
     * press on a row that was already bound.
     */
    private LayoutInflater inflater;

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    protected void onBindViewHolder(Object model, WeiboViewHolder holder, int position) {
        bindItem((DownloadNode) model, (ItemViewHolder) holder, position);
    }

    @Override
    protected void onBindViewHolder(Object model, WeiboViewHolder holder, int position, List payLoads) {
        bindPartialUpdate((DownloadNode) model, (ItemViewHolder) holder, position, payLoads);
    }

    protected void bindPartialUpdate(DownloadNode node, ItemViewHolder holder, int position, List<Object> payLoads) {
        // A null or empty payload list falls back to a full bind.
        if (payLoads != null && !payLoads.isEmpty()) {
            ProgressBar progressBar = (ProgressBar) holder.findView(R.id.video_downloading_progress);
            TextView size = (TextView) holder.findView(R.id.video_downloading_size);
            TextView state = (TextView) holder.findView(R.id.video_downloading_state);
            // Float division: 30 MB of 120 MB gives 0.25 × 100 = 25. A total of 0 shows 0 instead
            // of dividing by zero.
            progressBar.setProgress(node.task.getTotalSize() == 0 ? 0 : (int) (node.task.getDownloadedSize()/(float)node.task.getTotalSize()*100));
            size.setText(String.format("%s/%s", DownloadUtils.formatSize(node.task.getDownloadedSize()), DownloadUtils.formatSize(node.task.getTotalSize())));
            state.setText(node.task.getStateText());
        } else {
            bindItem(node, holder, position);
        }
    }

    protected void bindItem(DownloadNode downloadNode, ItemViewHolder holder, int position) {
        if (inflater == null) {
            inflater = LayoutInflater.from(getWeiboContext().getSourceContext());
        }
        ViewGroup selectWrapper = (ViewGroup) holder.findView(R.id.video_downloading_select_wrapper);
        CheckBox selectBtn = (CheckBox) holder.findView(R.id.video_downloading_select);

        ImageView cover = (ImageView) holder.findView(R.id.video_downloading_cover);
        TextView duration = (TextView) holder.findView(R.id.video_downloading_duration);
        TextView title = (TextView) holder.findView(R.id.video_downloading_title);
        TextView size = (TextView) holder.findView(R.id.video_downloading_size);
        ProgressBar progressBar = (ProgressBar) holder.findView(R.id.video_downloading_progress);
        TextView state = (TextView) holder.findView(R.id.video_downloading_state);

        ImageLoader.with(getWeiboContext().getSourceContext()).load(downloadNode.task.getPlayUrl())
                .placeholder(R.drawable.common_rec_loading_bg).centerCrop().into(cover);
        duration.setText(DateUtils.formatDurationSeconds(downloadNode.task.getVideoInfo().getOriginDuration()));
        title.setText(DanmakuUtils.htmlToSpannable(downloadNode.task.getVideoInfo().getTitle()));
        size.setText(String.format("%s/%s", DownloadUtils.formatSize(downloadNode.task.getDownloadedSize()), DownloadUtils.formatSize(downloadNode.task.getTotalSize())));
        progressBar.setProgress(downloadNode.task.getTotalSize() == 0 ? 0 : (int) (downloadNode.task.getDownloadedSize()/(float)downloadNode.task.getTotalSize()*100));
        // This drawable is set only on full binds, which is why state changes reach this row
        // through a full rebind.
        progressBar.setProgressDrawable(BaseApp.getApp().getDrawable(downloadNode.task.getState() == 1 ? R.drawable.video_download_folder_item_seekbar : R.drawable.video_download_folder_item_seekbar_pause));
        state.setText(downloadNode.task.getStateText());

        // Listeners are reassigned on every bind because holders are recycled; each one captures
        // this row's node.
        holder.itemView.setOnClickListener(v -> onWrapperClick(selectWrapper, downloadNode, v));
        // The position is read when the long press happens; it can be -1, which deleteTask's range
        // check rejects.
        holder.itemView.setOnLongClickListener(v -> onItemLongClick(downloadNode, holder.getAdapterPosition(), v));
        // Because this listener is attached before setChecked below, a recycled checkbox whose
        // state differs from the node's fires onCheckChanged during the bind. That writes back the
        // node's own value and posts a RefreshEvent.
        selectBtn.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(downloadNode, buttonView, isChecked));
        selectWrapper.setOnClickListener(v -> toggleCheck(selectBtn, v));
        selectWrapper.setVisibility(selectMode? View.VISIBLE: View.GONE);
        selectBtn.setChecked(downloadNode.isSelected());
    }

    private void onWrapperClick(ViewGroup selectWrapper, DownloadNode downloadNode, View v) {
        if(selectMode) {
            // Goes through toggleCheck, so the checkbox flips and onCheckChanged records the
            // change.
            selectWrapper.callOnClick();
        } else {
            VideoDownloadManager.getInstance().addTask(downloadNode.task);
        }
    }

    private boolean onItemLongClick(DownloadNode downloadNode, int position, View v) {
        if(selectMode) {
            // The long press is consumed with no menu, so it does not also trigger the click
            // listener.
            return true;
        }else {
            showItemMenu(downloadNode, position);
            return true;
        }
    }

    private static void onCheckChanged(DownloadNode downloadNode, CompoundButton buttonView, boolean isChecked) {
        downloadNode.setSelected(isChecked);
        // Posted on every change, including the ones fired while binding.
        MainThreadBus.getInstance().post(new DownloadPage.RefreshEvent());
    }

    private static void toggleCheck(CheckBox selectBtn, View view) {
        selectBtn.setChecked(!selectBtn.isChecked());
    }

    @Override
    public Class getModelType() {
        return DownloadNode.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_video_downloading;
    }

    private void showItemMenu(DownloadNode node, int position) {
        List<ActionDialog.ActionItem> items = new ArrayList<>();
        items.add(buildDeleteItem(node, position));
        ActionDialog dialog = new ActionDialog(getWeiboContext().getSourceContext(), items);
        dialog.show();
    }

    private ActionDialog.ActionItem buildDeleteItem(DownloadNode node, int position) {
        // Inflated with a null parent, so layout parameters from the root are not applied.
        FrameLayout deleteView = (FrameLayout) inflater.inflate(R.layout.simple_dialog_item_left, null);
        ActionDialog.ActionItem deleteItem = new ActionDialog.ActionItem(deleteView);
        TextView deleteText = (TextView) deleteView.findViewById(R.id.simple_dialog_item_text);
        deleteText.setText("删除");
        deleteText.setOnClickListener(v -> deleteTask(node, position, deleteItem, v));
        return deleteItem;
    }

    private void deleteTask(DownloadNode node, int position, ActionDialog.ActionItem item, View v) {
        VideoDownloadManager.getInstance().removeTask(node.task);
        // The position was taken from the holder when the menu opened and is checked against the
        // current item count. The task is already removed from the manager even if the row is not removed.
        if (position >= 0 && position < getAdapterManager().getAdapter().getItemCount()) {
            // Removes only the row at that index, then rebinds the whole list.
            getAdapterManager().getEditor().removeAt(position).notifyDataSetChanged();
        }
        item.dismiss();
    }

}
