/*
 * Debug logging helper that joins tag and message into one line; debugEnabled is read once when
 * the class loads, so callers can test it before building messages.
 */
package com.weibo.planetvideo.danmaku;

import com.sina.weibo.utils.AppLog;
import com.weibo.planetvideo.framework.utils.LogUtils;

public class DanmakuLogger {

    public static final boolean debugEnabled = LogUtils.isDebug();

    public static void log(String tag, String message) {
        AppLog.debug("DanmakuLog", tag + ">" + message);
    }
}
