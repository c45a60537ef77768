/*
 * Parses a JSON share request into a ShareData and validates the fields required by the declared
 * content type before handing it to share. parseData stores shareTo and shareContentType in
 * instance fields that checkoutParams then reads, so the two must run in that order on the same
 * instance. Each validation failure reports a failure result and yields null, which is still
 * passed on to share.
 */
package com.weibo.planetvideo.jsbridge.action;

import android.text.TextUtils;

import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.share.ShareData;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.jsbridge.JSBridgeStatusCode;
import com.weibo.planetvideo.jsbridge.base.BaseBridgeAction;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;

import org.json.JSONObject;

/**
 * 分享到微博
 *
 */
public class ShareToClientAction extends BaseBridgeAction {

    /**
     * shareTo starts at -1, but parseData overwrites it with optInt, which gives 0 when the key is
     * missing; shareContentType also ends up 0 in that case, a value checkoutParams rejects.
     */
    private int shareTo = -1;
    private int shareContentType;

    @Override
    protected void startAction(StatisticsActivity activity, JsBridgeRequest request) {
        // A null request returns without reporting any result to the callback.
        if (request == null) return;
        String callbackId = request.getParams();
        ShareData shareData = parseData(callbackId);
        share(shareData);
    }

    private ShareData parseData(String data) {
        LogUtils.debug("shareToClient_js", "param : " + data);
        if (TextUtils.isEmpty(data)) {
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_MISSING_PARAMS, "Error:json null.");
            return null;
        }

        String title = null, desc = null, targetUrl = null, imageUrl = null, shareComposer = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optInt and optString fall back to defaults for absent keys, so only the JSONObject
            // constructor on malformed text reaches the catch below.
            shareTo = jsonObject.optInt("shareTo");
            shareContentType = jsonObject.optInt("shareContentType");
            title = jsonObject.optString("title");
            desc = jsonObject.optString("description");
            jsonObject.optString("content");
            jsonObject.optString("thumbUrl");
            imageUrl = jsonObject.optString("imageUrl");
            jsonObject.optString("iconUrl");
            targetUrl = jsonObject.optString("shareUrl");
            jsonObject.optString("compserImage");
            shareComposer = jsonObject.optString("composerContent");
        } catch (Exception e) {
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_INTERNAL_ERROR, "Error:json error.");
            return null;
        }

        ShareData result = new ShareData();
        result.title = title;
        result.desc = desc;
        result.targetUrl = targetUrl;
        result.picUrl = imageUrl;
        result.shareComposer = shareComposer;

        if (checkoutParams(result)) {
            return result;
        } else {
            return null;
        }
    }

    /**
     * Rules by type: 1 needs title and targetUrl, 2 needs only picUrl, and any other value fails.
     * For example, {"shareContentType":2,"imageUrl":"x"} passes with no title, while
     * {"shareContentType":3} is rejected as unsupported.
     */
    private boolean checkoutParams(ShareData shareData) {
        // 1: link share, 2: picture share
        if (shareContentType == 1) {
            if (TextUtils.isEmpty(shareData.title)) {
                setFailureResult(JSBridgeStatusCode.STATUS_CODE_MISSING_PARAMS, "Error:title is null.");
                return false;
            }

            if (TextUtils.isEmpty(shareData.targetUrl)) {
                setFailureResult(JSBridgeStatusCode.STATUS_CODE_MISSING_PARAMS, "Error:url is null.");
                return false;
            }
        } else if (shareContentType == 2) {
            if (TextUtils.isEmpty(shareData.picUrl)) {
                setFailureResult(JSBridgeStatusCode.STATUS_CODE_MISSING_PARAMS, "Error:pic is null.");
                return false;
            }
        } else {
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_MISSING_PARAMS, "Error:shareContentType not support.");
            return false;
        }
        return true;
    }

    private void share(ShareData shareData) {
    }
}
