/*
 * Parses the request parameters into ShareParams, forwards them to the browser host's JS listener
 * via onJsMessage and then reports success. A parse exception and a null parse result both end in
 * a generic missing-parameter result, and a host without a listener gets STATUS_CODE_NO_RESULT.
 */
package com.weibo.planetvideo.jsbridge.action;

import com.weibo.planetvideo.browser.actions.JsBridgeListener;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.jsbridge.JSBridgeStatusCode;
import com.weibo.planetvideo.jsbridge.base.BaseBridgeAction;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;
import com.weibo.planetvideo.jsbridge.models.ShareParams;

import org.json.JSONException;

/**
 * 通用分享接口
 *
 */
public class SharingContentAction extends BaseBridgeAction {

    @Override
    public void startAction(StatisticsActivity activity, JsBridgeRequest request) {
        String callbackId = request.getParams();
        ShareParams shareParams = null;
        try {
            // A JSONException is swallowed here; shareParams stays null and the check below
            // reports it.
            shareParams = ShareParams.parse(callbackId);
        } catch (JSONException e) {
        }

        if (shareParams == null) {
            setParamMissingResult(null);
            return;
        }
        JsBridgeListener action = getBrowserBaseAction();
        if (action == null) {
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_NO_RESULT, "not support");
            return;
        }
        action.onJsMessage(shareParams);
        setSuccessfulResult(null);
    }
}
