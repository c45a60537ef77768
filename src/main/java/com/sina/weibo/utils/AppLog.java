/*
 * Thin wrappers that pass a tag and message to android.util.Log at a fixed level: log writes at
 * info, log with a throwable at warn, and logException uses the tag "AppLog".
 */
package com.sina.weibo.utils;

import android.util.Log;

/**
 * App-wide log helpers over android.util.Log.
 */
public class AppLog {

    public static void verbose(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void logException(Throwable tr) {
        Log.w("AppLog", "exception", tr);
    }
}
