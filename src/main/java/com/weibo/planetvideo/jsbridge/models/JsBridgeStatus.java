/*
 * Collects the code, success flag, message and data of one result through setters, and
 * toJsonObject turns the values held at call time into the object that JsBridgeResponse sends as
 * its params.
 */
package com.weibo.planetvideo.jsbridge.models;

import com.weibo.planetvideo.jsbridge.JSBridgeStatusCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of one bridge call or event, as the page receives it.
 */
public class JsBridgeStatus {
    private JSBridgeStatusCode code;
    private boolean success;
    private String message;
    private JSONObject data;

    public JSBridgeStatusCode getCode() {
        return code;
    }

    public void setCode(JSBridgeStatusCode code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * "success" is always written, and is false if it was never set; code, msg and data are left
     * out while null. Example: with only setCode(STATUS_CODE_OK) and setSuccess(true), the result
     * is {"code":100,"success":true}.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        if (code != null) {
            json.put("code", code.getCode());
        }
        json.put("success", success);
        if (message != null) {
            json.put("msg", message);
        }
        if (data != null) {
            json.put("data", data);
        }
        return json;
    }
}
