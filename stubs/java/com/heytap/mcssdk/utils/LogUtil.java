package com.heytap.mcssdk.utils;

import android.util.Log;

/**
 * Stand-in for the OPPO (heytap) push SDK's LogUtil (not served on Maven Central): writes to the
 * Android log.
 */
public class LogUtil {
    public static void e(String tag, Throwable throwable) {
        Log.e(tag, Log.getStackTraceString(throwable));
    }
}
