package com.weibo.planetvideo.framework.utils;

import com.weibo.planetvideo.framework.base.BaseApp;

/**
 * Preferences Helper
 */
public class SettingsPrefs {


    /**
     * These fields are not final, so reassigning one changes the file or key that every later call
     * uses.
     */
    public static String prefsName = "sp_name_settings";

    public static String keyHomeRecomMode = "sp_key_home_recom_mode";
    public static String keyBottomNavigator = "sp_key_bottom_navigator";
    public static String keyHomeTopNavigator = "sp_key_home_top_navigator";
    public static String keyLogSwitch = "sp_key_log_switch";

    public static String homeRecommend = "home_recommend";
    public static String homeHot = "home_hot";
    public static String homeFollow = "home_follow";
    public static String homeFriendsLike = "home_friends_like";

    public static String home = "home";
    public static String channel = "channel";
    public static String message = "message";
    public static String mine = "mine";


    public static String planetNumber = "planet_number";

    /**
     * Called on every access; SharedPrefs caches one wrapper per name and mode, so this does not
     * reopen the file.
     */
    public static SharedPrefs getPrefs() {
        return SharedPrefs.getInstance(BaseApp.getApp(), prefsName);
    }


    /**
     * Writes use commit, so they block until the value is on disk.
     */
    public static void setHomeRecomMode(int recomMode) {
        getPrefs().putInt(keyHomeRecomMode, recomMode);
    }

    public static void setBooleanPref(String key, boolean value) {
        getPrefs().putBoolean(key, value);
    }

    public static void setStringPref(String key, String value) {
        getPrefs().putString(key, value);
    }

    /**
     * 1 is the fallback when no mode is stored; this class never reads it.
     */
    public static int getDefaultHomeRecomMode() {
        return 1;
    }

    public static boolean getBooleanPref(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static String getStringPref(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

}
