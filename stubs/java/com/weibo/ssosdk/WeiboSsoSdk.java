package com.weibo.ssosdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the Weibo SSO SDK (com.weibo.ssosdk, no public artifact), a sign-in service that
 * hands the app an aid (its activation id). Here the aid is made once for this install, kept in
 * the "weibo_sso_sdk" preferences, and handed to each callback on a worker thread.
 */
public class WeiboSsoSdk {
    private static final String PREFS = "weibo_sso_sdk";
    private static c sConfig;
    private static WeiboSsoSdk sInstance;

    /** The SDK's answer: a() is the aid. */
    public static class a_2 {
        private final String aid;

        a_2(String aid) {
            this.aid = aid;
        }

        public String a() {
            return aid;
        }
    }

    /** Sets the configuration; a later call replaces it. */
    public static synchronized boolean a(c config) {
        if (config == null || config.context == null || TextUtils.isEmpty(config.appKey)) {
            throw new IllegalArgumentException("config is incomplete");
        }
        sConfig = config;
        return true;
    }

    public static synchronized WeiboSsoSdk a() {
        if (sConfig == null) {
            throw new IllegalStateException("please set config first");
        }
        if (sInstance == null) {
            sInstance = new WeiboSsoSdk();
        }
        return sInstance;
    }

    /** Hands the aid to the callback on a worker thread. */
    public void a(final b_2 callback) {
        if (callback == null) {
            return;
        }
        final c config = sConfig;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                callback.handler(new a_2(loadAid(config)));
            }
        }, "WeiboSsoSdk");
        thread.start();
    }

    private static synchronized String loadAid(c config) {
        SharedPreferences sp = config.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "aid_" + config.appKey;
        String aid = sp.getString(key, "");
        if (TextUtils.isEmpty(aid)) {
            aid = "01" + UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(key, aid).apply();
        }
        return aid;
    }
}
