/*
 * Builds JSON snapshots of cast device and player info, and sends user action logs enriched with
 * the caller's statistics context. playerInfoToJson nests the device snapshot built by
 * serviceInfoToJson. logAction builds its record with addStatisticsInfo before adding the action
 * fields and passing it to LogSender.
 */
package com.sina.weibo.screencast;

import android.os.Bundle;
import android.text.TextUtils;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.log.ActLog;
import com.weibo.planetvideo.framework.log.LogSender;
import com.weibo.planetvideo.utils.BundleUtil;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 同屏业务
 */
public class CastStatsHelper {

    /**
     * A null device yields an empty object. If a put throws, the exception is printed and the
     * fields written so far are returned.
     */
    public static JSONObject serviceInfoToJson(LelinkServiceInfo serviceInfo) {
        JSONObject jo = new JSONObject();
        if (serviceInfo == null) {
            return jo;
        }
        try {
            BundleUtil.putJsonValue(jo, "name", serviceInfo.getName());
            BundleUtil.putJsonValue(jo, "alias", serviceInfo.getAlias());
            BundleUtil.putJsonValue(jo, "is_connect", serviceInfo.isConnect());
            BundleUtil.putJsonValue(jo, "is_localWifi", serviceInfo.isLocalWifi());
            BundleUtil.putJsonValue(jo, "is_online", serviceInfo.isOnLine());
            BundleUtil.putJsonValue(jo, "types", serviceInfo.getTypes());

            BundleUtil.putJsonValue(jo, "uid", serviceInfo.getUid());
            BundleUtil.putJsonValue(jo, "manufacture", serviceInfo.getManufacturer());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * The device is written as a nested object under "lelinkServiceInfo", followed by the url,
     * start position and type. Any exception is printed and the partly filled object is returned.
     */
    public static JSONObject playerInfoToJson(LelinkPlayerInfo playerInfo) {
        JSONObject object = new JSONObject();
        try {
            LelinkServiceInfo serviceInfo = playerInfo.getLelinkServiceInfo();
            if (playerInfo != null) {
                BundleUtil.putJsonValue(object, "lelinkServiceInfo", serviceInfoToJson(serviceInfo));
            }
            BundleUtil.putJsonValue(object, "url", playerInfo.getUrl());
            BundleUtil.putJsonValue(object, "start_position", playerInfo.getStartPosition());
            BundleUtil.putJsonValue(object, "type", playerInfo.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }


    /**
     * 记录用户行为
     */
    public static void logAction(StatisticsContext context, String act_code, Bundle bundle) {
        // Context fields go in first, then the action code and a fixed act_type of 0.
        JSONObject object = new JSONObject();
        addStatisticsInfo(context, object);
        BundleUtil.putJsonValue(object, "act_code", act_code);
        BundleUtil.putJsonValue(object, "act_type", 0);
        ActLog actLog = new ActLog(object);
        // Extras are attached only when the bundle holds at least one entry.
        if (bundle != null && !bundle.isEmpty()) {
            actLog.putExtras(bundle);
        }
        LogSender.send(actLog);
    }

    /**
     * 往json 中添加上下文信息 即StatisticsContext.getFullStatisticsInfo()
     */
    protected static void addStatisticsInfo(StatisticsContext context, JSONObject object) {
        // A null context, a null full info or a null map adds nothing.
        if (context != null && context.getFullStatisticsInfo() != null) {
            Map<String, String> info = context.getFullStatisticsInfo().getInfo();
            if (info != null) {
                Set<String> keys = info.keySet();
                for (String key : keys) {
                    // Entries with an empty key or empty value are skipped, so blanks never reach
                    // the log.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(info.get(key))) {
                        BundleUtil.putJsonValue(object, key, info.get(key));
                    }
                }
            }
        }
    }

}
