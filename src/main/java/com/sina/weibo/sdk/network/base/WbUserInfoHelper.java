package com.sina.weibo.sdk.network.base;

import android.content.Context;

import com.sina.weibo.core.WbSdk;
import com.sina.weibo.core.auth.UserListener;

/**
 * Answers the signed-in user from the UserListener the app gave WbSdk.install; null before
 * install.
 */
public class WbUserInfoHelper {
    private static final WbUserInfoHelper INSTANCE = new WbUserInfoHelper();

    public static WbUserInfoHelper getInstance() {
        return INSTANCE;
    }

    public WbUserInfo getUserInfo(Context context) {
        UserListener listener = WbSdk.getUserListener();
        return listener != null ? new WbUserInfo(listener.getUId()) : null;
    }
}
