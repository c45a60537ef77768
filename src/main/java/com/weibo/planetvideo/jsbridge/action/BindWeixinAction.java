/*
 * Bridge action that starts an authorization through the WXSDKHelper singleton and reports the
 * outcome back to the page asynchronously.
 */
package com.weibo.planetvideo.jsbridge.action;

import android.app.Dialog;

import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.share.helper.WXSDKHelper;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.jsbridge.JSBridgeStatusCode;
import com.weibo.planetvideo.jsbridge.base.BaseBridgeAction;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;

public class BindWeixinAction extends BaseBridgeAction {

    private Dialog mPgDialog;

    @Override
    public void startAction(StatisticsActivity activity, JsBridgeRequest request) {
        WXSDKHelper helper = WXSDKHelper.getInstance(AppHelper.getAppContext());
        // The result is set only when this callback fires, so startAction returns before any
        // result exists. Success carries no data, and on failure the token argument becomes the
        // failure message.
        helper.authorize(new WXSDKHelper.WXAuthCallback() {
            @Override
            public void onAuthResult(boolean success, String token) {
                if (success) {
                    setSuccessfulResult(null);
                } else {
                    setFailureResult(JSBridgeStatusCode.STATUS_CODE_INTERNAL_ERROR, token);
                }
            }
        });
    }
}
