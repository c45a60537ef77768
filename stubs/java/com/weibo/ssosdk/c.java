package com.weibo.ssosdk;

import android.content.Context;

/**
 * Stand-in for the Weibo SSO SDK's configuration object (com.weibo.ssosdk, no public artifact),
 * under the shrunken names its callers use: a(Context) the application context, c(String) the app
 * key, b(String) the "from" value, a(String) the "wm" channel.
 */
public class c {
    Context context;
    String appKey;
    String from;
    String wm;

    public void a(Context context) {
        this.context = context;
    }

    public void c(String appKey) {
        this.appKey = appKey;
    }

    public void b(String from) {
        this.from = from;
    }

    public void a(String wm) {
        this.wm = wm;
    }
}
