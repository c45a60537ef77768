/*
 * Drives the quality selector by getting the list of download qualities for a video and rendering
 * it against the current download task. The list comes from choices cached in the video source's
 * business info, or else from a QualityChoiceLoader. show registers a download-manager listener
 * and then starts or skips a fetch. Loader state changes, manager callbacks and item clicks all
 * lead into render, which switches between the loading, reload and item panels. If a quality is
 * picked before any task exists, awaitingDownload holds back a dot-flight animation until the
 * manager reports the new task. unbind drops the listener and cancels the loader.
 */
package com.weibo.planetvideo.download.ui.selector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.google.gson.reflect.TypeToken;
import com.sina.weibo.player.model.VideoSource;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.download.manager.DownloadListener2;
import com.weibo.planetvideo.download.manager.DownloadTask;
import com.weibo.planetvideo.download.manager.DownloadUtils;
import com.weibo.planetvideo.download.manager.QualityChoiceLoader;
import com.weibo.planetvideo.download.manager.VideoDownloadManager;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.video.definition.QualityItem;
import com.weibo.planetvideo.video.mediaplayer.controller.MediaControllerView;

import java.util.List;

public class VideoDownloadQualityPresenter {
    public interface PresenterCallback {
        void onQualityPicked(VideoSource videoSource, QualityItem selectedQuality);

        void onClose();
    }

    private VideoDownloadQualitySelectorView view;
    private PresenterCallback callback;
    private StatisticsContext pageInfo;

    /**
     * Last task state seen, so onStateChanged refreshes only when the state changes and not on
     * every progress tick.
     */
    private int downloadStatus = -1;
    /**
     * Set when a quality is picked while no task exists. While it is true, render hides state
     * icons and the download dot, and onRefresh plays the flight once the task appears.
     */
    private boolean awaitingDownload;
    private DownloadTask downloadTask;
    private List<QualityItem> qualities;
    private VideoSource videoSource;
    // fetcher只用于加载选择列表信息
    private QualityChoiceLoader fetcher;


    public void setPageInfo(StatisticsContext pageInfo) {
        this.pageInfo = pageInfo;
    }

    public VideoDownloadQualityPresenter(VideoDownloadQualitySelectorView view, PresenterCallback callback) {
        VideoDownloadManager.getInstance();
        this.view = view;
        this.callback = callback;
        view.setOnViewCachesClick(this::openDownloadList);
        view.setOnCloseClickListener(this::onCloseClick);
    }

    private void openDownloadList(View v) {
        // Closes the dialog first, then posts an event that leaves full screen and opens the
        // download page. Full statistics info is passed only when page info was set.
        callback.onClose();
        MainThreadBus.getInstance().post(new MediaControllerView.FullScreenEvent().setFullScreen(false));
        Bundle bundle = new Bundle();
        if (pageInfo != null) {
            bundle.putSerializable("key_statisticsInfo", pageInfo.getFullStatisticsInfo());
        }
        PageNavigator.openDownloadPage(bundle);
    }

    private void onCloseClick(View view) {
        callback.onClose();
    }


    /**
     * refreshDelay is in milliseconds. For example, the dialog passes 300 with an enter animation,
     * so a started fetch renders 300 ms later, while cached choices render at once.
     */
    public void show(VideoSource videoSource, long refreshDelay) {
        this.videoSource = videoSource;
        VideoDownloadManager.getInstance().addListener(downloadListener);
        if (startFetch(this.videoSource)) {
            // 已启动拉取时，等待UI动画完成再刷新。
            view.postDelayed(
                    this::refreshDelayed, refreshDelay);
        } else {
            refresh();
        }
    }

    private void refreshDelayed() {
        refresh();
    }

    /**
     * 启动拉取，已有数据时返回 false
     */
    private boolean startFetch(VideoSource videoSource) {
        // Returns false without fetching when there is no source, when choices are already cached,
        // or when the current loader matches this source and already has items. In that last case
        // the items are copied into the business info so render finds them as cached.
        if (videoSource == null) {
            return false;
        }
        // 已预拉取的缓存
        if (loadCachedChoices() != null) {
            return false;
        }
        // fetcher是否可用
        if (fetcher != null && fetcher.matchesSource(videoSource) && fetcher.getQualityItems() != null) {
            videoSource.putBusinessInfo("download_quality_choices", fetcher.getQualityItems());
            return false;
        }

        // A loader for another source, or none at all, is replaced. The refresh in between runs
        // with no loader and no cached list, so it shows the loading panel. A matching loader that
        // has no items is simply asked to load again.
        if (fetcher == null || !fetcher.matchesSource(videoSource)) {
            releaseFetcher();
            refresh();
            fetcher = new QualityChoiceLoader(this.videoSource, this::onFetchStateChanged);
        }
        fetcher.load();

        return true;
    }

    /**
     * Every loader state change re-renders, and render reads the state back from the loader.
     */
    private void onFetchStateChanged(int state) {
        refresh();
    }

    public void releaseFetcher() {
        if (fetcher != null) {
            fetcher.cancel();
            fetcher = null;
        }
    }

    /**
     * 取消数据读取，解绑监听
     */
    public void unbind() {
        VideoDownloadManager.getInstance().removeListener(downloadListener);
        releaseFetcher();
    }


    // 刷新界面
    private void refresh() {
        render(false);
    }

    private DownloadListener2 downloadListener = new DownloadListener2() {
        @Override
        public void onIdle() {
            // On idle, the view refreshes only when the manager reports state 2.
            if (VideoDownloadManager.getInstance().getState() == 2) {
                refresh();
            }
        }

        @Override
        public void onStateChanged(DownloadTask task, int progress) {
            // Only events for this video's task count, matched by cache name, and only a state
            // change triggers a refresh.
            if (task != null && downloadTask != null && TextUtils.equals(task.getCacheName(), downloadTask.getCacheName())) {
                if (task.getState() != downloadStatus) {
                    refresh();
                }
            }
        }

        @Override
        public void onRefresh() {
            // Acts only while a pick is waiting for its task. It looks the task up by the video's
            // unique id and stops if the task is still absent.
            if (!awaitingDownload || videoSource == null) {
                return;
            }
            downloadTask = VideoDownloadManager.getInstance().getTask(videoSource.getUniqueId());
            if (downloadTask == null) {
                return;
            }
            // Finds the first row whose tagged quality equals the task's display quality. The
            // flight ends by clearing awaitingDownload and rendering with animateChange true,
            // which fades in that row's icon.
            for (int i = 0; i < view.getItemContainer().getChildCount(); i++) {
                View v = view.getItemContainer().getChildAt(i);
                QualityItem item = (QualityItem) v.getTag();
                if (item.displayQuality == downloadTask.getQuality().displayQuality) {
                    // 从选中的画质项飞点到下载入口
                    VideoDownloadQualitySelectorAnimView.animateDot(view.getAnimContainer(), v, view.getDotView(), view.getDotColor(), new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            awaitingDownload = false;
                            render(true);
                        }
                    });
                    return;
                }
            }
        }
    };

    /**
     * Exactly one of the loading, reload and item panels is visible, and the other two are GONE.
     */
    private void showPanel(View toShow) {
        View[] showViews = new View[]{
                view.getLoadingView(),
                view.getReloadView(),
                view.getItemContainer()
        };
        for (View v : showViews) {
            v.setVisibility(v == toShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reads the list stored under the download_quality_choices key. videoSource is dereferenced
     * here, so callers must ensure it is non-null.
     */
    private List<QualityItem> loadCachedChoices() {
        Class type = new TypeToken<List<QualityItem>>() {
        }.getRawType();
        return (List<QualityItem>) videoSource.getBusinessInfo("download_quality_choices", type);
    }

    private void render(boolean animateChange) {
        // The storage text is updated even when there is no source or no list.
        updateStorageText();
        if (videoSource == null) {
            return;
        }
        qualities = loadCachedChoices();
        // 未提前加载的，现场加载
        if (qualities == null) {
            // With no cached list, the loader state picks the panel. No loader or state 2 shows
            // loading; state 1 shows loading and starts a load; state 4 shows reload with a retry
            // handler; any other state leaves the panels unchanged.
            if (fetcher == null) {
                showPanel(view.getLoadingView());
                return;
            }

            switch (fetcher.getState()) {
                case 2:
                    showPanel(view.getLoadingView());
                    return;
                case 1:
                    showPanel(view.getLoadingView());
                    // 尚未加载，启动加载
                    fetcher.load();
                    return;
                case 4:
                    showPanel(view.getReloadView());
                    view.getReloadView().setOnClickListener(this::onReloadClick);
                    return;
                default:
                    return;
            }
        }
        showPanel(view.getItemContainer());
        // The task is looked up by the video's unique id, and downloadStatus keeps its previous
        // value when no task exists.
        downloadTask = VideoDownloadManager.getInstance().getTask(this.videoSource.getUniqueId());
        if (downloadTask != null) {
            downloadStatus = downloadTask.getState();
        }
        // Rows are rebuilt on every render, so each new row gets its click listener here.
        view.getItemContainer().removeAllViews();
        for (QualityItem qualityItem : qualities) {
            View item = view.createItemView(downloadTask, qualityItem);
            if (awaitingDownload) {
                item.findViewById(R.id.view_state_icon).setVisibility(View.GONE);
            }
            item.setOnClickListener(itemClickListener);
            view.getItemContainer().addView(item);
            // Only with animateChange, which is passed right after the flight, the row matching
            // the task's quality fades its icon from transparent to opaque over 200 ms and keeps
            // the final alpha.
            if (animateChange && downloadTask != null && downloadTask.getQuality().displayQuality == qualityItem.displayQuality) {
                View stateIcon = item.findViewById(R.id.view_state_icon);
                stateIcon.clearAnimation();
                // 图标从无到显示
                AlphaAnimation aa = new AlphaAnimation(0f, 1.0f);
                aa.setDuration(200);
                aa.setFillAfter(true);
                stateIcon.startAnimation(aa);
            }
        }
        // The dot shows only while a task exists whose state is not 2 and no pick is still waiting
        // for its task.
        view.setDownloadDotVisible(downloadTask != null && downloadTask.getState() != 2 && !awaitingDownload);
        showPanel(view.getItemContainer());
    }

    private void onReloadClick(View view) {
        // The return value is ignored because rendering follows the loader's state callbacks.
        startFetch(this.videoSource);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QualityItem tag = (QualityItem) v.getTag();
            // With no task yet, the flag makes the following render hide state icons and the dot
            // until onRefresh finds the task.
            if (downloadTask == null) {
                // 尚无下载任务，等任务出现后再播放动画
                awaitingDownload = true;
            }
            callback.onQualityPicked(videoSource, tag);
            refresh();
        }
    };

    private void updateStorageText() {
        boolean isDownloading = false;
        List<DownloadTask> downloadTasks = VideoDownloadManager.getInstance().getTasks();
        // For example, tasks with downloaded sizes of 3 MB and 2 MB give a total of 5 MB. That
        // total is formatted into the used-space text, followed by the free-space text. With no
        // tasks, only the free-space text is shown.
        isDownloading = downloadTasks.size() > 0;
        long downloadTotal = 0;
        for (DownloadTask task : downloadTasks) {
            downloadTotal += task.getDownloadedSize();
        }
        String txtSurplus = view.getContext().getString(R.string.video_download_space_left, DownloadUtils.formatSize(AppHelper.getAvailableStorageSize()));
        CharSequence storageInfo = txtSurplus;
        if (isDownloading) {
            storageInfo = view.getContext().getString(R.string.video_download_use_space, DownloadUtils.formatSize(downloadTotal)) + txtSurplus;
        }
        view.getStorageView().setText(storageInfo);
    }
}
