/*
 * Writes analytics events to the Weibo log pipeline. doTrack rebuilds actlog parameters, flattens
 * extension parameters into one "ext" string, adds common app and user fields, and hands the JSON
 * to WLogManager2 as a PendingLog. It then reports a Umeng event and, for action code 4586, may
 * upload a play-history entry in the background. track marks the log with priority 1 and
 * trackDirect with 0; both drop null events.
 */
package com.weibo.planetvideo.framework.analytics.manager;

import android.text.TextUtils;

import com.sina.weibo.core.WbSdk;
import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.planetvideo.framework.abtest.ABFacade;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.analytics.AnalyticsEvent;
import com.weibo.planetvideo.framework.analytics.AnalyticsHelper;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.common.config.IConfigRegistry;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.gson.ExtraJSONObject;
import com.weibo.planetvideo.framework.log.PendingLog;
import com.weibo.planetvideo.framework.log.WLogManager2;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.AnalyticsLogger;
import com.weibo.planetvideo.framework.utils.BundleJsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 负责监控日志
 */
public class WeiboAnalyticsManager extends BaseAnalyticsManager {

    public WeiboAnalyticsManager(AppProvider app) {
        super(app);
        this.app = app;
    }

    @Override
    public void trackDirect(AnalyticsEvent event) {
        if (event == null) {
            return;
        }
        doTrack(event, false);
    }

    @Override
    public void track(AnalyticsEvent event) {
        if (event == null) {
            return;
        }
        doTrack(event, true);
    }

    private void doTrack(AnalyticsEvent event, boolean priorityHigh) {
        ExtraJSONObject params = event.getParams();
        String actCode = event.getActCode();
        String action = event.getAction();

        //actlog 时重建参数并重新写入 act_type
        int actType = params.optInt("act_type");
        if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(actCode) && "actlog".equals(action)) {
            Map<String, String> paramsMap = BundleJsonUtils.jsonToMap(params);
            paramsMap.remove("act_type");
            // From here params is a new object, so for actlog events the event's own params stay
            // as they were, while for other events ext and the common fields are written into the
            // event's params.
            params = new ExtraJSONObject(paramsMap);
            BundleJsonUtils.putJsonOpt(params, "act_type", actType);

        }
        Map<String, String> extParams = BundleJsonUtils.jsonToMap(event.getExtParams());
        // ext is only rewritten when the event has extension parameters; from is added to them and
        // the joined string replaces any old ext, e.g. {mid=5} with from "abc" gives
        // "mid:5|from:abc" in map order.
        if (extParams != null && !extParams.isEmpty()) {
            //添加from
            if (!TextUtils.isEmpty(getFrom())) {
                extParams.put("from", getFrom());
            }
            String ext = AnalyticsHelper.joinMap(extParams);
            if (!TextUtils.isEmpty(ext)) {
                params.remove("ext");
                BundleJsonUtils.putJsonOpt(params, "ext", ext);
            }
        }
        fillCommonParams(params);
        // The string is taken after every addition, so the stored log, the AnalyticsLogger line
        // and the debug output carry the same final JSON.
        String paramStr = params.toString();
        PendingLog pendingLog = new PendingLog(paramStr, action, actCode, priorityHigh ? 1 : 0);
        // Before WLogManager2 is initialized the log is only handed over with add(); afterwards
        // each event is stored and flushed at once.
        if (WLogManager2.getInstance().initialized) {
            WLogManager2.getInstance().store(pendingLog);
            WLogManager2.getInstance().flush();
        } else {
            WLogManager2.getInstance().add(pendingLog);
        }
        reportStat(actCode, action, extParams);
        // The play-history path reads the ext string just built into params, so it depends on the
        // event having had extension parameters.
        if (!TextUtils.isEmpty(actCode) && "4586".equals(actCode)) {
            reportPlayHistory(params);
        }
        // 分析记录
        AnalyticsLogger.log("AnalyticsLog", paramStr, "act:" + action + ",actCode:" + actCode);
        if (actCode.equals("5013") || actCode.equals("5012")) {
            com.sina.weibo.utils.AppLog.debug("mylogs", paramStr);
        }
    }

    private void reportStat(String actCode, String action, Map<String, String> extParams) {
        try {
            // The Umeng event name is action_actCode, or just action without a code, e.g. "click"
            // with "4584" gives "click_4584". For 4584 the map carries the ext flag and, when no
            // aid resolves from config, stored user or SDK, the from value as from_noaid; other
            // codes send one entry keyed and valued by the action. Errors are printed and
            // swallowed.
            String eventName = !TextUtils.isEmpty(actCode) ? action + "_" + actCode : action;
            Map<String, String> map = new HashMap<>();
            if (!TextUtils.isEmpty(actCode) && "4584".equals(actCode)) {
                String flag = extParams.get("flag");
                map.put("flag", flag);
                String from = getFrom();
                if (TextUtils.isEmpty(resolveAid(null))) {
                    map.put("from_noaid", from);
                }
                map.put("flag", flag);
            } else {
                map.clear();
                map.put(action, action);
            }
            UmengUtils.onEvent(BaseApp.getApp(), eventName, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 补齐common参数
     *
     * @param params
     */
    private static void fillCommonParams(ExtraJSONObject params) {
        // from,ua,wm,oldwm,aid,version
        IConfigRegistry config = AppCore.getInstance().getService(ConfigRegistry.class);
        AppConfig appConf = (AppConfig) config.getConfig(0);
        String from = appConf.getFrom();
        String ua = appConf.getUa();
        String wm = appConf.getWm();
        String oldwm = appConf.getOldWm();
        String aid = appConf.getAid();
        String version = appConf.getVersionName();
        if (!TextUtils.isEmpty(from)) {
            BundleJsonUtils.putJsonOpt(params, "from", from);
        }
        if (!TextUtils.isEmpty(ua)) {
            BundleJsonUtils.putJsonOpt(params, "ua", ua);
        }
        if (!TextUtils.isEmpty(wm)) {
            BundleJsonUtils.putJsonOpt(params, "wm", wm);
        }
        if (!TextUtils.isEmpty(oldwm)) {
            BundleJsonUtils.putJsonOpt(params, "oldwm", oldwm);
        }
        // An empty configured aid goes through resolveAid, which tries the stored user and then
        // the Weibo SDK; aid is written only if one of them is non-empty.
        String resolvedAid = TextUtils.isEmpty(aid) ? resolveAid(aid) : aid;
        if (!TextUtils.isEmpty(resolvedAid)) {
            BundleJsonUtils.putJsonOpt(params, "aid", resolvedAid);
        }
        if (!TextUtils.isEmpty(version)) {
            BundleJsonUtils.putJsonOpt(params, "version", version);
        }
        // uid is left out when there is no active user or its uid is empty.
        User user = AccountUtils.getActiveUser();
        if (user != null) {
            String uid = user.getUid();
            if (!TextUtils.isEmpty(uid)) {
                BundleJsonUtils.putJsonOpt(params, "uid", uid);
            }
        }
    }

    /**
     * The first non-empty value wins, in this order: the argument, the config aid, the stored
     * user's aid, then WbSdk.getAid(); the result may still be empty if all are.
     */
    private static String resolveAid(String aid) {
        if (!TextUtils.isEmpty(aid)) {
            return aid;
        }
        IConfigRegistry config = AppCore.getInstance().getService(ConfigRegistry.class);
        AppConfig appConf = (AppConfig) config.getConfig(0);
        aid = appConf.getAid();
        if (TextUtils.isEmpty(aid)) {
            User data = AccountUtils.getStoredUser();
            if (data != null) {
                aid = data.getAid();
            }
        }
        if (TextUtils.isEmpty(aid)) {
            aid = WbSdk.getAid();
        }

        return aid;
    }

    /**
     * from is read from config on every call rather than cached.
     */
    private static String getFrom() {
        IConfigRegistry config = AppCore.getInstance().getService(ConfigRegistry.class);
        AppConfig appConf = (AppConfig) config.getConfig(0);
        return appConf.getFrom();
    }

    private void reportPlayHistory(JSONObject event) {
        if (ABFacade.isEnabled("play_history")) {
            return;
        }
        if (event == null) {
            return;
        }

        // Builds a JSON with fixed play_type 1, horizontal orientation and id_type 0, then takes
        // id, seconds, valid_play_duration and video_duration from the mid, end_position,
        // valid_play_duration and object_duration entries of ext, plus oid and uicode from the
        // event.
        try {
            String ext = event.optString("ext");
            if (!TextUtils.isEmpty(ext)) {
                JSONObject playHistoryLogJson = new JSONObject();

                BundleJsonUtils.putJsonOpt(playHistoryLogJson, "play_type", 1);
                BundleJsonUtils.putJsonOpt(playHistoryLogJson, "video_orientation", "horizontal");
                BundleJsonUtils.putJsonOpt(playHistoryLogJson, "id_type", 0);

                Map<String, Object> extParams = BundleJsonUtils.stringToMap(ext);
                if (extParams == null) {
                    return;
                }

                if (extParams.isEmpty()) {
                    return;
                }

                // Concatenating with "" turns a missing key into the text "null", e.g. an ext
                // without mid sends id as "null".
                String id = extParams.get("mid") + "";
                BundleJsonUtils.putJsonOpt(playHistoryLogJson, "id", id);

                String seconds = extParams.get("end_position") + "";
                BundleJsonUtils.putJsonOpt(playHistoryLogJson, "seconds", seconds);

                String validPlayDuration = extParams.get("valid_play_duration") + "";
                BundleJsonUtils.putJsonOpt(playHistoryLogJson, "valid_play_duration", validPlayDuration);

                String videoDuration = extParams.get("object_duration") + "";
                BundleJsonUtils.putJsonOpt(playHistoryLogJson, "video_duration", videoDuration);

                String oid = event.optString("oid");
                BundleJsonUtils.putJsonOpt(playHistoryLogJson, "oid", oid);
                String uicode = event.optString("uicode");
                BundleJsonUtils.putJsonOpt(playHistoryLogJson, "uicode", uicode);

                String playHistoryLog = playHistoryLogJson.toString();
                if (TextUtils.isEmpty(playHistoryLog)) {
                    return;
                }

                // The upload runs as a task on AsyncTaskRunner, and its failures are only logged
                // inside the task.
                PlayHistoryUploader playHistoryUploader = new PlayHistoryUploader(app, playHistoryLog);
                AsyncTaskRunner.getInstance().execute(playHistoryUploader);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public AnalyticsManager getManager(Channel channel) {
        // This manager answers for any channel by returning itself.
        return this;
    }

    @Override
    public void start() {
    }

}
