/*
 * A log record whose action name is set explicitly and, when non-empty, is also written into
 * params under act.
 */
package com.weibo.planetvideo.framework.log;

import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.framework.utils.BundleJsonUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionLog extends BaseLog {

    private String action;

    public ActionLog(JSONObject json) {
        fillFromJson(json);
    }

    @Override
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
        // A null or empty action leaves any act value already in params, for example one read from
        // JSON, untouched.
        if (!TextUtils.isEmpty(action)) {
            getParams().putString("act", action);
        }
    }

    @Override
    public int getActType() {
        // Any non-zero act_type reads as 1, and an absent or zero value reads as 0.
        return getParams().getInt("act_type", 0) == 0 ? 0 : 1;
    }

    private void fillFromJson(JSONObject json) {
        try {
            // keeps the JSONException handler valid when no callee declares it
            if (false) {
                throw (JSONException) null;
            }
            Bundle params = BundleJsonUtils.jsonToBundle(json);
            // Same ext handling as ActLog: an object under ext is moved to extras, otherwise the
            // ext string, empty when absent, is parsed into extras.
            JSONObject extras = json.optJSONObject("ext");
            if (extras != null) {
                params.remove("ext");
                putExtras(BundleJsonUtils.jsonToBundle(extras));

            } else {
                putExtras(BundleJsonUtils.stringToBundle(json.optString("ext")));
            }
            putParams(params);

            if (!TextUtils.isEmpty(action)) {
                getParams().putString("act", action);
            }

        } catch (JSONException e) {
            LogUtils.logException(e);
        }
    }
}
