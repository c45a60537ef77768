/*
 * Holds the camera kit's one shared context, which init sets, and writes debug logs.
 */
package com.sina.weibo.camerakit.utils;

import android.content.Context;
import android.util.Log;

/**
 * The kit's application context and its debug log.
 */
public class CameraUtils {
    private static Context sContext;

    public static void init(Context context) {
        // Only the first non-null context is kept, and its application context is stored when
        // there is one.
        if (context != null && sContext == null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
