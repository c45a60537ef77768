/*
 * Gated logging that writes every line under one tag, with the caller named at the front of the
 * text. Each level method checks the flag before formatting, so disabled logging builds no
 * strings.
 */
package com.sina.weibo.uploadkit.upload.utils;

import android.util.Log;

/**
 * The kit's log, on only when Uploadkit is built with log(true).
 */
public final class L {
    private static final String TAG = "uploadkit";
    /**
     * Volatile so a setEnabled call on one thread is seen by logging on other threads.
     */
    private static volatile boolean sEnabled;

    private L() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void v(Object who, Object... msgs) {
        if (sEnabled) Log.v(TAG, format(who, msgs));
    }

    public static void d(Object who, Object... msgs) {
        if (sEnabled) Log.d(TAG, format(who, msgs));
    }

    public static void i(Object who, Object... msgs) {
        if (sEnabled) Log.i(TAG, format(who, msgs));
    }

    public static void e(Object who, Object... msgs) {
        if (sEnabled) Log.e(TAG, format(who, msgs));
    }

    private static String format(Object who, Object... msgs) {
        StringBuilder sb = new StringBuilder();
        // A String caller is printed as given; any other object prints as its simple class name
        // and identity hash in hex, e.g. Loader@1b6d3586; each msg follows after one space, with
        // null shown as "null".
        sb.append(who == null ? "null" : (who instanceof String ? who : who.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(who))));
        for (Object msg : msgs) {
            sb.append(' ').append(msg);
        }
        return sb.toString();
    }
}
