/*
 * Handles a bridge request whose parameters are a JSON object with a title. It checks the
 * parameter string, extracts the title, passes it to the browser host's JS listener through
 * onNavigate and then reports success. Each early return follows a result call on the base class,
 * which also clears the stored host and callback.
 */
package com.weibo.planetvideo.jsbridge.action;

import android.text.TextUtils;

import com.weibo.planetvideo.browser.actions.JsBridgeListener;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.jsbridge.JSBridgeStatusCode;
import com.weibo.planetvideo.jsbridge.base.BaseBridgeAction;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set browser title
 *
 */
public class SetBrowserTitleAction extends BaseBridgeAction {

    @Override
    public void startAction(StatisticsActivity activity, JsBridgeRequest request) {
        String callbackId = request.getParams();
        if (TextUtils.isEmpty(callbackId)) {
            setParamMissingResult("title");
            return;
        }
        String title = null;
        try {
            // optString gives an empty string when the key is absent, so {"foo":1} reaches the
            // same missing-title result as malformed JSON, whose exception leaves title null.
            title = new JSONObject(callbackId).optString("title");
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        if (TextUtils.isEmpty(title)) {
            setParamMissingResult("title");
            return;
        }
        JsBridgeListener action = getBrowserBaseAction();

        // A host without a JS listener gets STATUS_CODE_NO_RESULT instead of reaching the
        // onNavigate call below.
        if (action == null) {
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_NO_RESULT, "not support");
            return;
        }

        action.onNavigate(title);
        setSuccessfulResult(null);
    }

}
