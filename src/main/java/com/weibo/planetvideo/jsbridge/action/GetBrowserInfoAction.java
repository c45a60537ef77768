/*
 * Bridge action that answers the page with client details. It gathers them from AppConfig slot 0,
 * from the active account and, when the activity is a StatisticsContext, from its full statistics
 * info. getBrowserInfo fills the JSON object passed in by startAction, which then wraps it in an
 * OK status and finishes synchronously. Config values and uid are put unconditionally, while the
 * statistics fields are added only when non-empty.
 */
package com.weibo.planetvideo.jsbridge.action;

import android.app.Activity;
import android.text.TextUtils;

import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.jsbridge.JSBridgeStatusCode;
import com.weibo.planetvideo.jsbridge.base.BaseBridgeAction;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;
import com.weibo.planetvideo.jsbridge.models.JsBridgeStatus;

import java.util.Map;

import org.json.JSONObject;

public class GetBrowserInfoAction extends BaseBridgeAction {

    @Override
    public void startAction(StatisticsActivity activity, JsBridgeRequest request) {
        JsBridgeStatus status = new JsBridgeStatus();
        JSONObject jsonObject = new JSONObject();
        getBrowserInfo(activity, jsonObject);
        status.setSuccess(false);
        status.setData(jsonObject);
        status.setCode(JSBridgeStatusCode.STATUS_CODE_OK);
        this.setResultAndFinish(status);
    }

    private void getBrowserInfo(Activity activity, JSONObject data) {
        AppConfig appConfig = (AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0);
        String version = appConfig.getVersionName();
        String from = appConfig.getFrom();
        String wm = appConfig.getWm();
        String oldWm = appConfig.getOldWm();
        String userAgent = appConfig.getUa();
        String secret = appConfig.getSecret();
        AccountManager accountManager = AppCore.getInstance().getService(AccountManager.class);
        User user = accountManager.getActiveUser();
        // With no active user the uid is sent as an empty string rather than omitted.
        String uid = user != null ? user.getUid() : "";

        Map<String, String> infos = null;

        // infos stays null when the activity is not a StatisticsContext, and then none of the fid,
        // lfid, uicode, luicode or source_sight keys appear.
        if (activity instanceof StatisticsContext) {
            StatisticsContext context = (StatisticsContext) activity;
            infos = context.getFullStatisticsInfo().getInfo();
            infos.get("uicode");
        }

        // An exception anywhere in this block stops filling partway, and the page still receives
        // whatever keys were put before it.
        try {
            // Only clientVersion is guarded; a null from, wm, oldWm, ua or secret makes put drop
            // that key instead of writing a null value.
            if (!TextUtils.isEmpty(version)) {
                data.put("clientVersion", version);
            }
            data.put("from", from);
            data.put("wm", wm);
            data.put("oldwm", oldWm);
            data.put("ua", userAgent);
            data.put("c", secret);
            data.put("uid", uid);
            if (infos != null) {
                String fid = infos.get("fid");
                if (!TextUtils.isEmpty(fid)) {
                    data.put("fid", fid);
                }
                String lfid = infos.get("lfid");
                if (!TextUtils.isEmpty(lfid)) {
                    data.put("lfid", lfid);
                }
                String uicode = infos.get("uicode");
                if (!TextUtils.isEmpty(uicode)) {
                    data.put("uicode", uicode);
                }
                String luicode = infos.get("luicode");
                if (!TextUtils.isEmpty(luicode)) {
                    data.put("luicode", luicode);
                }
                String sourceSight = infos.get("source_sight");
                if (!TextUtils.isEmpty(sourceSight)) {
                    data.put("source_sight", sourceSight);
                }
            }

        } catch (Exception e) {

        }
    }

}
