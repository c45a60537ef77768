// Stand-in for the Tencent QQ open SDK's com.tencent.tauth.Tencent (not served on Maven Central), with the
// members QQSDKHelper calls by their shrunken names: a() shares to QQ, b() shares to Qzone. It answers as
// a phone without QQ does: every share ends in IUiListener.onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;
    private final Context context;

    protected Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public String getAppId() {
        return appId;
    }

    /** Hands an activity result to the listener; only QQ's own share screens give results, none run here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** shareToQQ */
    public void a(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(notInstalled());
        }
    }

    /** shareToQzone */
    public void b(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(notInstalled());
        }
    }

    static UiError notInstalled() {
        return new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null);
    }
}
