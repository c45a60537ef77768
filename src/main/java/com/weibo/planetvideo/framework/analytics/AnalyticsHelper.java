/*
 * Static analytics helpers: one flattens extension parameters into a single pipe-separated string,
 * the other turns a video's showlog JSON into an exposure action log and sends it through
 * LogSender.
 */
package com.weibo.planetvideo.framework.analytics;

import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.log.ActLog;
import com.weibo.planetvideo.framework.log.LogSender;
import com.weibo.planetvideo.framework.utils.BundleJsonUtils;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.NetUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * analytics助手
 */
public class AnalyticsHelper {
    //将ext参数转换为"|"分隔字符串 key:value|key:value|....这种格式
    public static final String joinMap(Map<String, String> extParams) {
        StringBuilder sb = new StringBuilder();
        // isFirst puts "|" only between entries, so {a=1, b=2} becomes "a:1|b:2" in the map's
        // iteration order, and an empty map gives an empty string.
        boolean isFirst = true;
        for (Map.Entry<String, String> entry : extParams.entrySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append("|");
            }
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key);
            sb.append(":");
            sb.append(value);
        }
        return sb.toString();
    }

    public static void reportVideoExposure(long time, String showlog, int moduleId, String main_id) {
        // An empty showlog sends nothing; a showlog that is not valid JSON, or any failure while
        // building or sending, is caught and only printed.
        if (!TextUtils.isEmpty(showlog)) {
            try {
                JSONObject nShowlog = new JSONObject(showlog);
                String exposureTime = DateUtils.formatSlashDateTime(System.currentTimeMillis());
                // The exposure log is sent under action code 4587 whatever code the showlog
                // carried.
                BundleJsonUtils.putJsonOpt(nShowlog, "act_code", "4587");
                Bundle bundle = new Bundle();
                bundle.putString("source", "video_exposure");
                bundle.putString("exposure_timestamp", "" + exposureTime);
                bundle.putString("exposure_duration", "" + time);
                bundle.putString("network_type", NetUtils.getNetworkType(BaseApp.getApp()));
                // Module ids below 10000 are left out, e.g. 10001 is sent as client_sid and 9999
                // is not.
                if (moduleId >= 10000) {
                    bundle.putInt("client_sid", moduleId);
                }
                if (!TextUtils.isEmpty(main_id)) {
                    bundle.putString("main_id", main_id);
                }
                //如果有关注 is_following_author 字段 需要从 showlog 中解析出来
                if (nShowlog.has("is_following_author")) {
                    bundle.putInt("is_following_author", nShowlog.optInt("is_following_author"));
                    // After copying, the key is removed so the follow flag travels only in the
                    // bundle extras, not in both the extras and the showlog body.
                    nShowlog.remove("is_following_author");
                }
                ActLog mActLog = new ActLog(nShowlog);
                mActLog.putExtras(bundle);
                LogSender.send(mActLog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
