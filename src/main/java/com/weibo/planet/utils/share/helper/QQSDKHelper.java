/*
 * Keeps one process-wide Tencent client, created from the application context on the first
 * request, and passes share parameters through it. One shared listener handles every share's
 * result and only logs completion, error or cancellation.
 */
package com.weibo.planet.utils.share.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.planet.framework.utils.LogUtils;

public class QQSDKHelper {
    private static QQSDKHelper instance;

    public IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            LogUtils.log("", "qq share complete");
        }

        @Override
        public void onError(UiError uiError) {
            LogUtils.log("", "qq share error," + uiError.b);
        }

        @Override
        public void onCancel() {
            LogUtils.log("", "qq share cancel,");
        }
    };

    private Tencent tencent;

    /**
     * Synchronized so that concurrent first calls still create a single instance; the context
     * passed on any later call is ignored.
     */
    public static synchronized QQSDKHelper getInstance(Context context) {
        if (instance == null) {
            instance = new QQSDKHelper(context);
        }
        return instance;
    }

    public void share(Activity activity, Bundle params) {
        tencent.a(activity, params, listener);
    }

    private QQSDKHelper(Context context) {
        // The application context is used so the long-lived singleton does not keep the Activity
        // that first asked for it.
        tencent = Tencent.createInstance("", context.getApplicationContext());
    }

    public enum QQShareType {
        IMG,
        IMG_TEXT
    }
}
