/*
 * Drives downloading of the video shown in a player view: showQualitySelector opens a quality
 * dialog, and its choice goes to startDownload. startDownload turns down cached videos and offline
 * devices, asks for confirmation on a mobile connection, and otherwise checks free storage before
 * handing a request to the download manager through addDownloadTask. Dialogs and tasks need the
 * player view's context to be an Activity. Dismissing either dialog calls notifyControllerHidden,
 * which posts its event only once isAnyDialogShowing finds no dialog left.
 */
package com.weibo.planetvideo.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.view.VideoPlayerView;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.download.manager.DownloadRequest;
import com.weibo.planetvideo.download.manager.DownloadUtils;
import com.weibo.planetvideo.download.manager.VideoDownloadManager;
import com.weibo.planetvideo.download.ui.selector.VideoDownloadQualityDialog;
import com.weibo.planetvideo.danmaku.event.DanmakuStateEvent;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.video.definition.QualityItem;

public class DownloadHelper {

    private Context context;
    /**
     * Page info handed to the quality selector; it stays null until setHost is called.
     */
    private StatisticsContext host;

    private Dialog mobileDialog;
    private VideoDownloadQualityDialog qualitySelector;
    private Dialog dialog;
    private VideoPlayerView playerView;

    /**
     * Set before the mobile-data dialog is built and cleared in its dismiss listener, so
     * isAnyDialogShowing counts that dialog even while Dialog.isShowing is not yet true.
     */
    private boolean mobileDialogShowing;

    public DownloadHelper(VideoPlayerView playerView) {
        this.context = playerView.getContext();
        this.playerView = playerView;
    }

    public void setHost(StatisticsContext host) {
        this.host = host;
    }

    /**
     * The selector and its listener are built once and reused; later calls only refresh the source
     * and the page info, which is whatever host holds at call time.
     */
    public void showQualitySelector() {
        final VideoSource source = playerView.getSource();
        if (qualitySelector == null) {
            qualitySelector = new VideoDownloadQualityDialog();
            qualitySelector.setListener(new VideoDownloadQualityDialog.SelectionListener() {
                @Override
                public void onQualitySelected(VideoSource s, QualityItem quality) {
                    startDownload(s, quality);
                }

                @Override
                public void onDismiss() {
                    notifyControllerHidden();
                }
            });
        }

        qualitySelector.setVideoSource(source);
        qualitySelector.setPageInfo(host);

        // A FragmentManager comes only from an Activity, so with any other context the selector is
        // configured but never shown.
        if (context instanceof Activity) {
            qualitySelector.show(((Activity) context).getFragmentManager(), "quality_selector");
        }
    }

    /**
     * The checks run in order and the first match wins: a video already cached only gets the
     * toast, even when there is no network.
     */
    public void startDownload(VideoSource source, QualityItem quality) {
        final VideoSource v = source;
        final QualityItem q = quality;

        if (VideoDownloadManager.getInstance().isCached(source.getUniqueId())) {
            ToastUtils.showShort(context.getString(R.string.video_download_video_already_download));
            return;
        } else if (!NetUtils.isConnected(context)) {
            ToastUtils.showShort(context.getString(R.string.video_error_tips_no_network));
            return;
        } else if (NetUtils.isMobile(context)) {
            mobileDialogShowing = true;
            mobileDialog = DialogUtils.createButtonDialog(context, new DialogUtils.OnButtonClickListener() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                    DownloadRequest request = DownloadUtils.createRequest(v, q);
                    request.setSelected(true);
                    addDownloadTask(request);
                }
            })
                    .setCancelable(true)
                    .setContent(context.getString(R.string.video_download_mobile_dialog_content))
                    .setLeftButtonText(context.getString(R.string.video_download_mobile_dialog_no))
                    .setRightButtonText(context.getString(R.string.video_download_mobile_dialog_yes))
                    .show();

            mobileDialog.setOnDismissListener(dialogInterface -> onMobileDialogDismissed(dialogInterface));

            mobileDialog.show();

            return;
        } else {
            // Free space below the manager's spaceLimit stops the download with a toast, and
            // nothing is queued.
            if (AppHelper.getAvailableStorageSize() < VideoDownloadManager.spaceLimit) {
                String message = context.getString(R.string.video_download_video_no_more_storage);
                ToastUtils.showShort(message);
                return;
            }
            addDownloadTask(DownloadUtils.createRequest(source, quality));
        }
    }

    private void onMobileDialogDismissed(DialogInterface dialogInterface) {
        mobileDialogShowing = false;
        notifyControllerHidden();
    }

    private void addDownloadTask(DownloadRequest request) {
        // Without an Activity the manager cannot be called, so the request is dropped silently.
        if (!(context instanceof Activity)) {
            return;
        }

        // 0: added, 1: already downloaded, 2: failed
        int count = VideoDownloadManager.getInstance().startDownload((Activity) context, request);
        // Any return code other than the three listed shows nothing.
        switch (count) {
            case 0:
                break;
            case 1:
                String message = context.getString(R.string.video_download_video_already_download);
                ToastUtils.showShort(message);
                break;
            case 2:
                message = context.getString(R.string.video_download_video_add_download_failed);
                ToastUtils.showShort(message);
                break;
        }
    }

    /**
     * Looks at the mobile-data dialog, the quality selector and the generic dialog field in turn;
     * any one of them visible gives true.
     */
    public boolean isAnyDialogShowing() {
        if ((mobileDialog != null && mobileDialog.isShowing()) || mobileDialogShowing) {
            return true;
        }
        if (qualitySelector != null && qualitySelector.isVisible()) {
            return true;
        }
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Called from both dialogs' dismiss callbacks. It posts the same danmaku state event that
     * CacheQualityController.hideView posts, but only when no dialog of this helper is still up.
     */
    private void notifyControllerHidden() {
        if (!isAnyDialogShowing()) {
            MainThreadBus.getInstance().post(new DanmakuStateEvent(2));
        }
    }
}
