/*
 * Bridge action that reads the aid from the app config in ConfigRegistry slot 0 and returns it to
 * the page as {"aid": value}, finishing the request before startAction returns.
 */
package com.weibo.planetvideo.jsbridge.action;

import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.jsbridge.JSBridgeStatusCode;
import com.weibo.planetvideo.jsbridge.base.BaseBridgeAction;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;
import com.weibo.planetvideo.jsbridge.models.JsBridgeStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取 aid，结果的 data 为 {
 * "aid": ...
 * }
 */
public class GetAidAction extends BaseBridgeAction {

    @Override
    protected void startAction(StatisticsActivity activity, JsBridgeRequest request) {
        ConfigRegistry configRegistry = AppCore.getInstance().getService(ConfigRegistry.class);
        // Config id 0 is cast to AppConfig; GetBrowserInfoAction reads the same slot the same way.
        AppConfig appConfig = (AppConfig) configRegistry.getConfig(0);
        String aid = appConfig.getAid();
        setSuccessResult(aid);
    }

    private void setSuccessResult(String aid) {
        JsBridgeStatus status = new JsBridgeStatus();
        status.setCode(JSBridgeStatusCode.STATUS_CODE_OK);
        status.setSuccess(false);
        JSONObject data = new JSONObject();
        try {
            // If aid is null, put removes the key instead of failing, so the page then receives an
            // OK status with an empty data object.
            data.put("aid", aid);
        } catch (JSONException e) {
        }
        status.setData(data);
        setResultAndFinish(status);
    }
}
