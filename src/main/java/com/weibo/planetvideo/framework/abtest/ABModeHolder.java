/*
 * Decides the video player page mode from the "video_player_page_switch" A/B value and a locally
 * stored mode. When the local mode is "follow_ab" the A/B value is used; any other local value
 * replaces it. init is rerun after each background store save.
 */
package com.weibo.planetvideo.framework.abtest;

import android.text.TextUtils;

import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.SharedPreferencesUtils;

public class ABModeHolder {

    private static String localMode = "follow_ab";
    private static String pageSwitch;

    public static boolean isFollowMode() {
        return TextUtils.equals("1001", currentMode());
    }

    public static String currentMode() {
        // Before init, pageSwitch is null, so this returns null while following A/B.
        return TextUtils.equals(localMode, "follow_ab")? pageSwitch : localMode;
    }

    public static String getLocalMode() {
        return localMode;
    }

    public static void setLocalMode(String localMode) {
        ABModeHolder.localMode = localMode;
    }

    public static void init() {
        String appValue = ABFacade.getValue("video_player_page_switch");
        //AB配置为空时使用默认值
        if (TextUtils.isEmpty(appValue)) {
            // With no A/B value the switch becomes "1002", so isFollowMode stays false unless the
            // server or the local mode supplies "1001".
            pageSwitch = "1002";
        } else {
            pageSwitch = appValue;
        }
        //虚拟mode修改开关，不修改则完全遵从服务器配置
        Object o = SharedPreferencesUtils.get(BaseApp.getApp(), "key_video_detail_local_mode", "follow_ab");
        // A stored value that is not a String resets the local mode to "follow_ab".
        if (o instanceof String) {
            localMode = (String) o;
        } else {
            localMode = "follow_ab";
        }
    }
}
