package com.weibo.planetvideo.jsbridge.models;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One message from the page: {"msgType": "call" | "register" | "unregister", "action": name,
 * "callbackId": id, "params": JSON text or object}. apiName holds the URL of the page that sent
 * it, set when the message is checked.
 */
public class JsBridgeRequest {
    private String msgType;
    private String action;
    private String callbackId;
    private String params;
    private String apiName;

    /**
     * Null when the item has no action.
     */
    public static JsBridgeRequest parse(JSONObject item) {
        if (item == null) {
            return null;
        }
        String action = item.optString("action");
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        JsBridgeRequest request = new JsBridgeRequest();
        request.msgType = item.optString("msgType", "call");
        request.action = action;
        request.callbackId = item.optString("callbackId");
        Object params = item.opt("params");
        request.params = params == null || params == JSONObject.NULL ? null : params.toString();
        return request;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }
}
