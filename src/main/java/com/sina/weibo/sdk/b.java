package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.core.WbSdk;

/**
 * Quick-login check under the shrunken name its caller uses: a(context) tells whether the Weibo
 * client is installed.
 */
public class b {
    public static boolean a(Context context) {
        return WbSdk.isWbInstalled(context);
    }
}
