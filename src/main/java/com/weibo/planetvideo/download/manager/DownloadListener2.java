/*
 * Callback contract for refresh, per-task state change and idle notifications from the download
 * manager.
 */
package com.weibo.planetvideo.download.manager;

public interface DownloadListener2 {
    public void onRefresh();

    public void onStateChanged(DownloadTask task, int state);

    public void onIdle();
}
