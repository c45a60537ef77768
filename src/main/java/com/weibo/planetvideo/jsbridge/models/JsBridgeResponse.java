package com.weibo.planetvideo.jsbridge.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message to the page: {"msgType": "callback" | "event", "callbackId": id, "eventName":
 * action, "params": status}. toJson gives a JSON object literal.
 */
public class JsBridgeResponse {
    private String msgType;
    private String callbackId;
    private String eventName;
    private JsBridgeStatus status;

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setStatus(JsBridgeStatus status) {
        this.status = status;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("msgType", msgType);
            if (callbackId != null) {
                json.put("callbackId", callbackId);
            }
            if (eventName != null) {
                json.put("eventName", eventName);
            }
            json.put("params", status == null ? new JSONObject() : status.toJsonObject());
        } catch (JSONException e) {
            // put() fails only on non-finite numbers, which are never set here.
        }
        return json.toString();
    }
}
