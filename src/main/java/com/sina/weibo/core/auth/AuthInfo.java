package com.sina.weibo.core.auth;

import android.content.Context;

import com.sina.weibo.core.utils.Utility;

/**
 * The app's registration with Weibo: app key, redirect URL and scope as given, the app's package
 * and the MD5 of its signing certificate (the key hash), and the public key that the SDK's log
 * uploads are made with.
 */
public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;
    private final String packageName;
    private final String hash;
    private final String pubKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope, String pubKey) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
        this.packageName = context.getPackageName();
        this.hash = Utility.getSign(context, packageName);
        this.pubKey = pubKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getHash() {
        return hash;
    }

    public String getPubKey() {
        return pubKey;
    }
}
