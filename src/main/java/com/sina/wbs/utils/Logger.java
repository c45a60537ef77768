/*
 * Writes SDK messages to the Android log under one tag, with one shared instance holding the
 * on/off flag. Info-level log and debug messages are dropped while the flag is off. Warn, error
 * and logError always write. The parts of a message are joined with single spaces, and each part
 * is turned to text by StringBuilder.append, so a null part prints as "null".
 */
package com.sina.wbs.utils;

import android.util.Log;

/**
 * WBS SDK log. Messages are written only while enabled (CoreInfo.logSwitch); errors always.
 */
public class Logger {
    private static final String TAG = "WBS";
    private static final Logger INSTANCE = new Logger();

    /**
     * volatile so that a flag set on one thread is seen by logging calls on other threads.
     */
    private volatile boolean enabled;

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Example: join("load", 3, null) gives "load 3 null", and no parts at all give an empty
     * string.
     */
    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    public static void log(Object... parts) {
        if (INSTANCE.enabled) {
            Log.i(TAG, join(parts));
        }
    }

    public static void log(Throwable t) {
        if (INSTANCE.enabled) {
            Log.i(TAG, String.valueOf(t), t);
        }
    }

    public static void debug(Object... parts) {
        if (INSTANCE.enabled) {
            Log.d(TAG, join(parts));
        }
    }

    public static void warn(Object... parts) {
        Log.w(TAG, join(parts));
    }

    public static void error(Object... parts) {
        Log.e(TAG, join(parts));
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logError(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    /**
     * The tag argument becomes the message text; the log tag itself stays WBS.
     */
    public static void logError(String tag, Throwable t) {
        Log.e(TAG, tag, t);
    }
}
