/*
 * Wraps android.util.Log under one default tag. Verbose, debug and info output is gated on
 * isDebug, while warnings and errors always reach Log. Many methods are aliases: the log(String)
 * variants, d and putValue end in debug, and every Throwable-only variant ends in logException
 * under the default tag. The one shared Config is changed in place through getConfig and its
 * chained setters.
 */
package com.weibo.planetvideo.framework.utils;

import android.util.Log;

import com.weibo.planetvideo.framework.common.config.ConfigGlobals;

/**
 * App log: debug and info lines only while debugging is on, warnings and errors always.
 */
public class LogUtils {
    private static final String TAG = "PlanetVideo";
    /**
     * A single process-wide instance. getConfig hands out this same object, so setter calls affect
     * every later logging call.
     */
    private static final Config CONFIG = new Config();

    /**
     * Debug and info lines are written while logging is enabled here or debugging is on.
     */
    public static class Config {
        private boolean logEnabled;
        private boolean saveToFile;
        private boolean showHeader;
        private int level;

        public Config setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Config setSaveToFile(boolean saveToFile) {
            this.saveToFile = saveToFile;
            return this;
        }

        public Config setShowHeader(boolean showHeader) {
            this.showHeader = showHeader;
            return this;
        }

        public Config setLevel(int level) {
            this.level = level;
            return this;
        }
    }

    public static Config getConfig() {
        return CONFIG;
    }

    public static boolean isDebug() {
        // Evaluated on each call, so switching either flag at runtime changes output at once.
        return CONFIG.logEnabled || ConfigGlobals.debugEnabled;
    }

    public static void log(String msg) {
        debug(TAG, msg);
    }

    public static void log(Throwable tr) {
        logException(tr);
    }

    public static void log(String tag, Object msg) {
        // String.valueOf turns a null msg into the text "null".
        debug(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (isDebug()) {
            // String.valueOf turns a null message into "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (isDebug()) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        // Not gated by isDebug; it logs even when debugging is off.
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(Throwable tr) {
        logException(tr);
    }

    public static void e(String tag, Throwable tr) {
        // The message is empty, so the throwable's stack trace carries the content.
        Log.e(tag, "", tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void error(Throwable tr) {
        logException(tr);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logException(Throwable tr) {
        Log.e(TAG, "", tr);
    }

    public static void printError(Throwable tr) {
        logException(tr);
    }

    public static void printStackTrace(Throwable tr) {
        logException(tr);
    }

    /**
     * Logs the current call stack.
     */
    public static void trace() {
        if (isDebug()) {
            // A fresh Throwable captures the stack at this call, which Log.d prints under the
            // message "trace".
            Log.d(TAG, "trace", new Throwable());
        }
    }

    /**
     * Logs a named value.
     */
    public static void putValue(String key, String value) {
        // Concatenation prints a null key or value as "null". Routing through debug drops the line
        // when isDebug is false.
        debug(TAG, key + "=" + value);
    }
}
