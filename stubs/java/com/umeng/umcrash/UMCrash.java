package com.umeng.umcrash;

import android.util.Log;

/**
 * Stand-in for Umeng's UMCrash (not served on Maven Central). Custom crash logs are recorded in the
 * log under the tag "UMCrash"; nothing is uploaded.
 */
public class UMCrash {
    public static void generateCustomLog(Throwable throwable, String type) {
        Log.w("UMCrash", type + ": " + Log.getStackTraceString(throwable));
    }
}
