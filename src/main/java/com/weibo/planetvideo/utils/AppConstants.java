/*
 * Shared intent action, key strings and an H5 page address, held in public static fields.
 */
package com.weibo.planetvideo.utils;

public class AppConstants {

    public static String actionUserLogin = "weibo.planet.action.USER_LOGIN";

    // h5参数
    public static String keyBrowserUrl = "key_browser_url";
    public static String leboH5Url = "http://api.example/vlog/static/lebo.html?type=2";

    public static String keyIsCard = "IS_CARD";

}
