/*
 * Relays the player's HTTP storage callbacks to the download manager singleton. Progress bundles
 * go to saveDownloadSize and completion bundles go to onDownloadResult, while request and response
 * callbacks do nothing.
 */
package com.weibo.planetvideo.download;

import android.os.Bundle;

import com.sina.weibo.player.engine.HttpCallbackHandler;
import com.weibo.planetvideo.download.manager.VideoDownloadManager;

import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallbackInfo;

public class DownloadPlayerListener implements HttpCallbackHandler.CallbackListener {

    @Override
    public void onStorageDownload(Bundle bundle) {
        VideoDownloadManager.getInstance().saveDownloadSize(bundle);
    }

    @Override
    public void onStorageFinish(Bundle bundle) {
        VideoDownloadManager.getInstance().onDownloadResult(bundle);
    }

    @Override
    public void onRequest(FFMPEGHttpCallbackInfo info) {

    }

    @Override
    public void onResponse(FFMPEGHttpCallbackInfo info) {

    }
}
