/*
 * Forwards a log entry from a web page to the app's log pipeline. The "logs" string inside the
 * request params is parsed as an ExtraJSONObject, wrapped in an ActLog and handed to LogSender
 * together with the activity. Empty params are reported as a missing "type" parameter.
 */
package com.weibo.planetvideo.jsbridge.action;

import android.text.TextUtils;

import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.gson.ExtraJSONObject;
import com.weibo.planetvideo.framework.log.ActLog;
import com.weibo.planetvideo.framework.log.LogSender;
import com.weibo.planetvideo.jsbridge.base.BaseBridgeAction;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录日志
 */
public class RecordLogAction extends BaseBridgeAction {

    @Override
    public void startAction(StatisticsActivity activity, JsBridgeRequest request) {
        String params = request.getParams();
        if (TextUtils.isEmpty(params)) {
            setParamMissingResult("type");
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
        }

        // Defaults to "", so unparsable outer JSON ends in the missing-"logs" branch below.
        String content = "";
        if (jsonObject != null) {
            content = jsonObject.optString("logs");
        }

        ExtraJSONObject object = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                object = new ExtraJSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When "logs" is missing or is not valid JSON, it is reported as a missing parameter.
        if (object != null) {
            // instanceof is false for null, so a null activity is passed on as null.
            LogSender.send(new ActLog(object), activity instanceof StatisticsActivity ? activity : null);
            setSuccessfulResult(null);
        } else {
            setParamMissingResult("logs");
        }
    }
}
