/*
 * Process-wide wrapper around one Tencent SDK instance. getInstance creates it lazily, and the two
 * share methods hand an activity and a params bundle to that instance, together with a single
 * listener that only logs the outcome.
 */
package com.weibo.planetvideo.framework.share.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.planetvideo.framework.utils.LogUtils;

public class QQSDKHelper {

    private Tencent tencent;
    private static QQSDKHelper instance;

    public IUiListener listener = new IUiListener() {

        @Override
        public void onComplete(Object response) {
            LogUtils.debug("QQSDKHelper", "qq share complete");
        }

        @Override
        public void onError(UiError uiError) {
            LogUtils.debug("QQSDKHelper", "qq share error," + uiError.b);
        }

        @Override
        public void onCancel() {
            LogUtils.debug("QQSDKHelper", "qq share cancel,");
        }
    };

    /**
     * Creation is synchronized and lazy, so the context from the first call builds the SDK
     * instance and later contexts are ignored.
     */
    public static synchronized QQSDKHelper getInstance(Context context) {
        if (instance == null) {
            instance = new QQSDKHelper(context);
        }
        return instance;
    }

    private QQSDKHelper(Context context) {
        // Uses the application context, so the singleton does not hold the caller's Activity.
        this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
    }

    public void shareToQQ(Activity mActivity, Bundle params) {
        tencent.a(mActivity, params, listener);
    }

    public void shareToQzone(Activity mActivity, Bundle params) {
        tencent.b(mActivity, params, listener);
    }

    public enum QQShareType {
        /**
         * 纯分享图片
         */
        IMG,
        /**
         * 分享带图片的文本内容
         */
        IMG_TEXT
    }
}
