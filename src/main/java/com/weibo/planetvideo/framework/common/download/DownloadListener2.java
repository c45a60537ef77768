/*
 * Callback with one no-argument method that signals an update without details.
 */
package com.weibo.planetvideo.framework.common.download;

public interface DownloadListener2 {
    void onUpdate();
}
