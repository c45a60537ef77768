/*
 * Accepts HTTP request and response callbacks and storage download and finish events from the
 * player engine, and ignores them all. Meant for places where a listener is required but nothing
 * needs to react.
 */
package com.sina.weibo.player.utils;

import android.os.Bundle;

import com.sina.weibo.player.engine.HttpCallbackHandler;

import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallbackInfo;

/**
 * <P>空实现的播放回调
 *
 */
public class NoOpPlayerCallback implements HttpCallbackHandler.CallbackListener {

    @Override
    public void onRequest(FFMPEGHttpCallbackInfo httpCallbackInfo) {
    }

    @Override
    public void onResponse(FFMPEGHttpCallbackInfo httpCallbackInfo) {
    }

    @Override
    public void onStorageDownload(Bundle bundle) {
    }

    @Override
    public void onStorageFinish(Bundle bundle) {
    }
}
