/*
 * Holds one analytics event: an action name, an action code, a JSON object of main parameters and
 * a second JSON object of extension parameters, both filled by copying Bundles into them. The
 * action and code getters fall back to the "act" and "act_code" keys of the main parameters when
 * unset, and cache what they read.
 */
package com.weibo.planetvideo.framework.analytics;

import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.framework.gson.ExtraJSONObject;
import com.weibo.planetvideo.framework.utils.BundleJsonUtils;

/**
 * 统一分析事件参数
 */
public class AnalyticsEvent {

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * The cache only sticks once a non-empty value is found, because optString gives "" for a
     * missing key and an empty action is read again on the next call.
     */
    public String getAction() {
        if (TextUtils.isEmpty(action)) {
            action = params.optString("act");
        }
        return action;
    }

    public String getActCode() {
        if (TextUtils.isEmpty(actCode)) {
            actCode = params.optString("act_code");
        }
        return actCode;
    }

    private String action;
    private String actCode;
    private ExtraJSONObject params = new ExtraJSONObject();
    private ExtraJSONObject extParams = new ExtraJSONObject();

    //把可变参数bundle放入json中
    public void mergeBundle(Bundle varParams) {
        BundleJsonUtils.copyBundleToJson(varParams, params);
    }

    public ExtraJSONObject getParams() {
        return params;
    }

    //把可变参数bundle放入ext json中
    public void mergeExtBundle(Bundle extParams0) {
        BundleJsonUtils.copyBundleToJson(extParams0, extParams);
    }

    public ExtraJSONObject getExtParams() {
        return extParams;
    }
}
