/*
 * Decides whether a config-driven pop-up dialog should be shown, and records when it was shown.
 * `getPopData` parses the dialog description from FeatureConfig's "common_pop_dialog" entry.
 * `shouldShow` checks its time window and the minutes since the last display, read from
 * SharedPrefs under "last_show_time_" + uuid. Callers record a display with `markShown`, which
 * moves that timestamp forward. An expired dialog is removed from config and its timestamp is
 * cleared.
 */
package com.weibo.planetvideo.framework.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.FeatureConfig;
import com.weibo.planetvideo.framework.common.model.CommonPopWindowData;

import java.util.Date;

public class PopDialogHelper {
    public static String popDialogPrefName = "sp_common_pop_dialog";

    public static boolean shouldShow(CommonPopWindowData data) {
        // Parse failure returns 0, so an unparseable start or end time hides the dialog.
        if (data == null) return false;
        long _start_time = 0;
        long _end_time = 0;
        long curTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(data.start_time)) {
            _start_time = parseTime(data.start_time);
            if (_start_time == 0) {
                return false;
            }
        }
        if (!TextUtils.isEmpty(data.end_time)) {
            _end_time = parseTime(data.end_time);
            if (_end_time == 0) {
                return false;
            }
        }
        // Not yet started when the start time is still in the future.
        if (_start_time - curTime > 0) {
            return false;
        }
        FeatureConfig config = getConfig();
        if (config == null) {
            return false;
        }
        // Past the end time, the config entry and the stored show time are deleted so the dialog
        // is not offered again.
        if (_end_time - curTime < 0) {
            config.remove("common_pop_dialog");
            clearShown(data.uuid);
            return false;
        }
        long lastTime = getLastShowTime(data.uuid);
        // Never shown before, so it is shown right away.
        if (lastTime == 0) {
            return true;
        } else {
            // Elapsed whole minutes since the last show. With `expire_time` 60, a dialog last
            // shown 90 minutes ago is shown again, and one shown 30 minutes ago is not.
            long minute = (System.currentTimeMillis() - lastTime)/1000/60;
            if (minute > data.expire_time) {
                return true;
            } else {
                return false;
            }
        }
    }

    private static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) return 0;
        try {
            // The deprecated `Date(String)` constructor throws on text it cannot parse. That is
            // caught here and yields 0.
            Date date = new Date(time);
            return date.getTime();
        } catch (Exception e) {
        }
        return 0;
    }

    public static FeatureConfig getConfig() {
        return (FeatureConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(3);
    }

    public static CommonPopWindowData getPopData() {
        FeatureConfig config = getConfig();
        if (config == null) return null;
        // A missing or empty entry gives null. Malformed JSON makes Gson throw, which this method
        // does not catch.
        String configStr = config.getString("common_pop_dialog", null);
        if (TextUtils.isEmpty(configStr)) {
            return null;
        }
        Gson gson = new Gson();
        CommonPopWindowData data = null;
        data = gson.fromJson(configStr, CommonPopWindowData.class);
        return data;
    }

    public static SharedPrefs getPrefs() {
        return SharedPrefs.getInstance(BaseApp.getApp(), popDialogPrefName);
    }

    public static void markShown(String uuid) {
        // `apply` writes asynchronously, but later reads in this process already see the new
        // value.
        getPrefs().edit()
                .putLong("last_show_time_" + uuid, System.currentTimeMillis())
                .apply();
    }

    public static long getLastShowTime(String uuid) {
        return getPrefs().getLong("last_show_time_" + uuid, 0);
    }

    public static void clearShown(String uuid) {
        getPrefs().remove("last_show_time_" + uuid);
    }
}
