/*
 * Fans engine HTTP and storage callbacks out to every non-null listener that PlayerManager
 * returns, in list order. A caller passes a message id and one argument. dispatchTo casts args[0]
 * to the type that message expects and calls the matching listener method. describeMessage only
 * supplies the verbose log text.
 */
package com.sina.weibo.player.engine;

import android.os.Bundle;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.utils.Logger;

import java.util.List;

import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallbackInfo;

/**
 * 回调分发器
 */
class CallbackDispatcher {

    static final int MESSAGE_REQUEST = 1;

    static final int MESSAGE_RESPONSE = 2;

    static final int MESSAGE_STORAGE_DOWNLOAD = 3;

    static final int MESSAGE_STORAGE_FINISH = 4;

    /**
     * 分发
     */
    static void dispatch(int message, Object... args) {

        // This runs before the observer lookup, so a message is logged even when no listeners are
        // registered.
        Logger.logVerbose(HttpCallbackHandler.logTag, "dispatch: ", describeMessage(message));
        List<HttpCallbackHandler.CallbackListener> observers = PlayerManager.getInstance().getObservers();
        if (observers != null) {
            for (HttpCallbackHandler.CallbackListener observer : observers) {
                if (observer != null) {
                    dispatchTo(observer, message, args);
                }
            }
        }
    }

    /**
     * Each case reads only args[0]. Callers must pass an FFMPEGHttpCallbackInfo for request and
     * response and a Bundle for the two storage messages, or the cast throws. Unknown ids reach no
     * listener method.
     */
    private static void dispatchTo(HttpCallbackHandler.CallbackListener listener, int messageId, Object... args) {
        switch (messageId) {
            case MESSAGE_REQUEST:
                listener.onRequest((FFMPEGHttpCallbackInfo) args[0]);
                break;
            case MESSAGE_RESPONSE:
                listener.onResponse((FFMPEGHttpCallbackInfo) args[0]);
                break;
            case MESSAGE_STORAGE_DOWNLOAD:
                listener.onStorageDownload((Bundle) args[0]);
                break;
            case MESSAGE_STORAGE_FINISH:
                listener.onStorageFinish((Bundle) args[0]);
                break;
            default:
                break;
        }
    }

    private static String describeMessage(int messageId) {
        switch (messageId) {
            case MESSAGE_REQUEST:
                return "request";
            case MESSAGE_RESPONSE:
                return "response";
            case MESSAGE_STORAGE_DOWNLOAD:
                return "storage download";
            case MESSAGE_STORAGE_FINISH:
                return "storage finish";
            default:
                return "Unknown Message: " + messageId;
        }
    }
}
