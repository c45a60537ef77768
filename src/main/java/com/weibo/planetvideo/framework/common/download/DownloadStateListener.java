/*
 * Receives download state changes, optionally with a message, and progress updates, each keyed by
 * a uuid.
 */
package com.weibo.planetvideo.framework.common.download;

public interface DownloadStateListener {
    void onStateChanged(int state, String uuid);
    void onStateChanged(int state, String uuid, String msg);
    void onProgressChanged(int progress, String uuid, String title);
}
