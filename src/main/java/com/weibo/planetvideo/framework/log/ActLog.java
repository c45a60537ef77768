/*
 * A log record with action "actlog" whose params can be filled from a JSON object and always carry
 * act=actlog when read.
 */
package com.weibo.planetvideo.framework.log;

import android.os.Bundle;

import com.weibo.planetvideo.framework.utils.BundleJsonUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActLog extends BaseLog implements IndexedLog {

    private int level;

    public ActLog() {
    }

    public ActLog(JSONObject json) {
        fillFromJson(json);
    }

    public ActLog(String actCode) {
        putParam("act_code", actCode);
    }

    public void setActCode(String actCode) {
        putParam("act_code", actCode);
    }

    @Override
    public Bundle getParams() {
        // The base returns its live bundle, so the act key is written into the stored params on
        // every call, replacing any act value taken from JSON.
        Bundle params = super.getParams();
        putActLogType(params);
        return params;
    }

    private void putActLogType(Bundle params) {
        params.putString("act", "actlog");
    }

    private void fillFromJson(JSONObject json) {
        try {
            // keeps the JSONException handler valid when no callee declares it
            if (false) {
                throw (JSONException) null;
            }
            Bundle params = BundleJsonUtils.jsonToBundle(json);
            // An ext object is moved out of params into extras; otherwise the ext text, empty when
            // absent, is parsed into extras by stringToBundle.
            JSONObject extras = json.optJSONObject("ext");
            if (extras != null) {
                params.remove("ext");
                putExtras(BundleJsonUtils.jsonToBundle(extras));
            } else {
                putExtras(BundleJsonUtils.stringToBundle(json.optString("ext")));
            }
            putParams(params);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public int getActType() {
        // Any non-zero act_type, such as 5, reads as 1, and an absent or 0 value reads as 0;
        // LogSender sends 1 through track and anything else through trackDirect.
        return getParams().getInt("act_type", 0) == 0 ? 0 : 1;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public String getAction() {
        return "actlog";
    }
}
