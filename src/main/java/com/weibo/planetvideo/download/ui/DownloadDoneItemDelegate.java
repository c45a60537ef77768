/*
 * Binds one row per downloaded video (a DownloadNode with no children) in the finished-downloads
 * list and handles its taps. In normal mode, a row tap opens the download list page for a complete
 * task or offers to re-download an invalid one. The arrow opens a share/play sheet, and a long
 * press offers delete. In select mode, one shared flag shows a checkbox in place of the arrow and
 * taps toggle it; each check change is written to the node and followed by a refresh event on the
 * main-thread bus. The inflater is created during the first bind and reused by every dialog
 * builder.
 */
package com.weibo.planetvideo.download.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.danmaku.DanmakuUtils;
import com.weibo.planetvideo.download.manager.DownloadRequest;
import com.weibo.planetvideo.download.manager.DownloadTask;
import com.weibo.planetvideo.download.manager.DownloadUtils;
import com.weibo.planetvideo.download.manager.VideoDownloadManager;
import com.weibo.planetvideo.download.model.DownloadNode;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.dialog.ActionDialog;
import com.weibo.planetvideo.utils.share.ShareLauncher;

import java.util.ArrayList;
import java.util.List;

public class DownloadDoneItemDelegate extends LayoutDelegate {


    private LayoutInflater inflater;
    /**
     * Shared by every row this delegate binds; a change shows only on rows bound after it.
     */
    private boolean selectMode = false;

    @Override
    public int getLayoutId() {
        return R.layout.item_video_download_done;
    }

    @Override
    public Class getModelType() {
        return DownloadNode.class;
    }

    @Override
    protected boolean isForViewType(Object data, int position) {
        return isLeafItem((DownloadNode) data, position);
    }

    /**
     * A node counts as a leaf only when it has no children; nodes with children are not claimed
     * here.
     */
    protected boolean isLeafItem(DownloadNode node, int position) {
        return !node.hasChildren();
    }

    @Override
    protected void onBindViewHolder(Object data, WeiboViewHolder holder, int position) {
        bindDoneItem((DownloadNode) data, (ItemViewHolder) holder, position);
    }

    public void setSelectMode(boolean on) {
        selectMode = on;
    }

    /**
     * Lazily creates the inflater the dialog builders rely on, then fills the row from node.task.
     * It replaces every listener on each bind, so a recycled view never keeps the previous node's
     * handlers.
     */
    protected void bindDoneItem(DownloadNode node, ItemViewHolder holder, int position) {
        if (inflater == null) {
            inflater = LayoutInflater.from(getWeiboContext().getSourceContext());
        }
        ViewGroup selectWrapper = (ViewGroup) holder.findView(R.id.video_download_done_select_wrapper);
        CheckBox select = (CheckBox) holder.findView(R.id.video_download_done_select);
        ImageView cover = (ImageView) holder.findView(R.id.video_download_done_cover);
        TextView duration = (TextView) holder.findView(R.id.video_download_done_duration);
        TextView title = (TextView) holder.findView(R.id.video_download_done_title);
        TextView size = (TextView) holder.findView(R.id.video_download_done_size);
        ImageView arrowView = (ImageView) holder.findView(R.id.video_download_done_more);
        // The cover image comes from the task's play URL, center-cropped, with a loading
        // placeholder shown until it arrives.
        ImageLoader.with(getWeiboContext().getSourceContext()).load(node.task.getPlayUrl()).placeholder(R.drawable.common_rec_loading_bg).centerCrop().into(cover);
        duration.setText(DateUtils.formatDurationSeconds(node.task.getVideoInfo().getOriginDuration()));
        title.setText(DanmakuUtils.htmlToSpannable(node.task.getVideoInfo().getTitle()));
        size.setText(String.format("%s", DownloadUtils.formatSize(node.task.getTotalSize())));
        arrowView.setOnClickListener(v -> onMoreClick(node, v));
        holder.itemView.setOnClickListener(v -> onItemClick(selectWrapper, node, v));
        holder.itemView.setOnLongClickListener(v -> onItemLongClick(node, position, v));
        select.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(node, buttonView, isChecked));
        selectWrapper.setOnClickListener(v -> toggleCheck(select, v));
        // In select mode the checkbox wrapper replaces the arrow; outside it the arrow shows and
        // the checkbox is gone.
        selectWrapper.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        arrowView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        // Runs after the new listener is attached. If the recycled checkbox's state differs from
        // node.isSelected(), the listener fires, writes the same value back to the node and posts
        // a refresh event.
        select.setChecked(node.isSelected());
    }

    private void onMoreClick(DownloadNode node, View v) {
        showMoreDialog(node.task.getVideoInfo());
    }

    private void onItemClick(ViewGroup selectWrapper, DownloadNode node, View v) {
        if (selectMode) {
            // Forwards to the wrapper's click handler, so tapping anywhere on the row toggles the
            // checkbox exactly as tapping the checkbox area does.
            selectWrapper.callOnClick();
        } else {
            if (node.task.isDownloadComplete()) {
                Bundle bundle = new Bundle();
                // Statistics extras are copied first when present; the VideoInfo then goes under
                // key_video_info, the same key LocalFullscreenPage reads.
                if (getStatisticsBundle() != null) {
                    bundle.putAll(getStatisticsBundle());
                }
                bundle.putSerializable("key_video_info", node.task.getVideoInfo());
                PageNavigator.openDownloadListPage(bundle);
            } else {
                DownloadUtils.logDebug("showErrorTaskDialog4");
                // A task that is not complete is treated as an invalid cache file, and the user is
                // offered removal or a fresh download.
                showInvalidDialog(node.task);
            }
        }
    }

    private boolean onItemLongClick(DownloadNode node, int position, View v) {
        if (selectMode) {
            // Returning true consumes the long press, so no menu opens while selecting and the
            // click listener does not also fire.
            return true;
        }
        showItemMenu(node, position);
        return true;
    }

    private static void onCheckChanged(DownloadNode node, CompoundButton buttonView, boolean isChecked) {
        // Selection lives on the node itself, so it survives rebinding; whoever handles
        // RefreshEvent reads it from there.
        node.setSelected(isChecked);
        MainThreadBus.getInstance().post(new DownloadPage.RefreshEvent());
    }

    private static void toggleCheck(CheckBox select, View v) {
        select.setChecked(!select.isChecked());
    }


    private void showItemMenu(DownloadNode node, int position) {
        List<ActionDialog.ActionItem> actions = new ArrayList<>();
        ActionDialog.ActionItem deleteItem = createDeleteItem(node, position);
        actions.add(deleteItem);
        new ActionDialog(getWeiboContext().getSourceContext(), actions).show();
    }

    private ActionDialog.ActionItem createDeleteItem(DownloadNode node, int position) {
        // Uses the inflater set in bindDoneItem; the position captured here is the one from the
        // row's last bind.
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.simple_dialog_item_left, null);
        ActionDialog.ActionItem actionItem = new ActionDialog.ActionItem(layout);
        TextView text = layout.findViewById(R.id.simple_dialog_item_text);
        text.setText("删除");
        text.setOnClickListener(v -> onDeleteClick(node, position, actionItem, v));
        return actionItem;
    }

    private void onDeleteClick(DownloadNode node, int position, ActionDialog.ActionItem actionItem, View v) {
        VideoDownloadManager.getInstance().removeTask(node.task);
        // The task is removed from the download manager first, then the row at the bound position
        // is dropped and the whole list redrawn. The position must still equal the row's current
        // index for the right row to go.
        getAdapterManager().getEditor().removeAt(position).notifyDataSetChanged();
        actionItem.dismiss();
    }

    private void showMoreDialog(VideoInfo videoInfo) {
        final List<ActionDialog.ActionItem> actions = new ArrayList<>();
        actions.add(createShareItem(videoInfo));
        actions.add(createPlayItem(videoInfo));
        // A blank item is appended after share and play, and the sheet uses the white-background
        // dialog layout.
        actions.add(createBlankItem());
        new ActionDialog(getWeiboContext().getSourceContext(), actions, R.layout.simple_white_bg_dialog).show();
    }

    private ActionDialog.ActionItem createBlankItem() {
        View blankItem = inflater.inflate(R.layout.simple_dialog_blank_item, null);
        return new ActionDialog.ActionItem(blankItem);
    }

    private ActionDialog.ActionItem createShareItem(VideoInfo videoInfo) {
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.simple_dialog_item_left_with_icon, null);
        ((ImageView) layout.findViewById(R.id.simple_dialog_item_image)).setImageResource(R.drawable.icon_bottom_sheet_share);
        ActionDialog.ActionItem actionItem = new ActionDialog.ActionItem(layout);
        TextView textView = layout.findViewById(R.id.simple_dialog_item_text);
        textView.setText(R.string.share);
        textView.setOnClickListener(v -> onShareClick(videoInfo, actionItem, v));
        return actionItem;
    }

    private void onShareClick(VideoInfo videoInfo, ActionDialog.ActionItem actionItem, View v) {
        ShareLauncher.shareVideo(getWeiboContext().getSourceContext(), videoInfo, 0);
        actionItem.dismiss();
    }

    private ActionDialog.ActionItem createPlayItem(VideoInfo videoInfo) {
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.simple_dialog_item_left_with_icon, null);
        ((ImageView) layout.findViewById(R.id.simple_dialog_item_image)).setImageResource(R.drawable.icon_bottom_sheet_playvideo);
        ActionDialog.ActionItem actionItem = new ActionDialog.ActionItem(layout);
        TextView textView = layout.findViewById(R.id.simple_dialog_item_text);
        textView.setText("去视频播放页");
        textView.setOnClickListener(v -> onPlayClick(videoInfo, actionItem, v));
        return actionItem;
    }

    private void onPlayClick(VideoInfo videoInfo, ActionDialog.ActionItem actionItem, View v) {
        PageNavigator.openVideo(getWeiboContext(), videoInfo);
        actionItem.dismiss();
    }

    private void showInvalidDialog(final DownloadTask task) {
        // Both buttons remove the invalid task. Only the left one then queues a new download of
        // the same video at the same quality.
        DialogUtils.createButtonDialog(getWeiboContext().getSourceContext(), new DialogUtils.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                VideoDownloadManager.getInstance().removeTask(task);
                DownloadRequest request = new DownloadRequest(task.getVideoInfo(), task.getQuality());
                // Re-downloading needs an Activity; with any other context the task is only
                // removed.
                if (getWeiboContext().getSourceContext() instanceof Activity) {
                    int result = VideoDownloadManager.getInstance().startDownload((Activity) getWeiboContext().getSourceContext(), request);
                    // The result code picks the toast, going by the string resource names: 1
                    // already downloaded, 0 re-download queued, 2 failed to add. Any other code
                    // shows nothing.
                    switch (result) {
                        case 1:
                            ToastUtils.showShort(BaseApp.getApp().getString(R.string.video_download_video_already_download));
                            break;
                        case 0:
                            ToastUtils.showShort(BaseApp.getApp().getString(R.string.video_download_video_already_redownload));
                            break;
                        case 2:
                            ToastUtils.showShort(BaseApp.getApp().getString(R.string.video_download_video_add_download_failed));
                            break;
                    }
                }
            }

            @Override
            public void onRightClick() {
                VideoDownloadManager.getInstance().removeTask(task);
            }
        }).setContent(BaseApp.getApp().getString(R.string.video_download_cache_file_not_valid)).setLeftButtonText(BaseApp.getApp().getString(R.string.video_download_cache_file_not_valid_no)).setRightButtonText(BaseApp.getApp().getString(R.string.video_download_cache_file_not_valid_yes)).setCancelable(true).show();
    }
}
