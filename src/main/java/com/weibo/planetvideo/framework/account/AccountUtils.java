/*
 * Static shortcuts over the AccountManager service, which is looked up from AppCore on each call:
 * login-state checks, user lookups, and reporting of account metadata as an activity log.
 */
package com.weibo.planetvideo.framework.account;

import android.text.TextUtils;

import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.log.ActLog;
import com.weibo.planetvideo.framework.log.LogSender;
import com.weibo.planetvideo.framework.utils.BundleJsonUtils;
import com.weibo.planetvideo.framework.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AccountUtils {

    public static User getLoggedInUser() {
        AccountManager accountManager = AppCore.getInstance().getService(AccountManager.class);
        // 只要账户环境是登录了一个真实用户才会返回用户信息
        if(accountManager.getLoginState() == 2) {
            return accountManager.getActiveUser();
        } else {
            return null;
        }
    }

    // 这个方法慎用，因为可能返回的是游客账户，请使用isLoggedIn判断是否有登陆账户
    public static User getActiveUser() {
        return AppCore.getInstance().getService(AccountManager.class).getActiveUser();
    }

    public static User getStoredUser() {
        return AppCore.getInstance().getService(AccountManager.class).getStoredUser();
    }

    public static boolean isCurrentUser(long who) {
        // TextUtils.equals compares the active uid with the decimal string of who; e.g. a uid of
        // "42" matches 42L.
        return TextUtils.equals(getActiveUser().getUid(), String.valueOf(who));
    }

    // 判断是否有登陆账户
    public static boolean isLoggedIn() {
        return AppCore.getInstance().getService(AccountManager.class).getLoginState() == 2;
    }

    public static boolean isGuest() {
        return AppCore.getInstance().getService(AccountManager.class).getLoginState() == 1;
    }

    public static void reportAccountInfo(String referer) {
        // A null or empty referer sends nothing.
        if(TextUtils.isEmpty(referer)) {
            return;
        }
        try {
            // referer must be the text of a JSON object; anything else throws, the catch swallows
            // it and nothing is sent.
            JSONObject params = new JSONObject(referer);

            final AppConfig config = (AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0);

            // The config fields are added alongside whatever keys referer already carried.
            BundleJsonUtils.putJsonOpt(params, "wm", config.getWm());
            BundleJsonUtils.putJsonOpt(params, "oldwm", config.getOldWm());
            BundleJsonUtils.putJsonOpt(params, "from", config.getFrom());
            BundleJsonUtils.putJsonOpt(params, "aid", config.getAid());
            BundleJsonUtils.putJsonOpt(params, "version", config.getVersionName());

            // The time is stamped when the log is built, to the minute.
            final SimpleDateFormat sdf= DateUtils.getCachedFormat("yyyy/MM/dd HH:mm");

            final Date now = new Date();
            final String nowString = sdf.format(now);
            BundleJsonUtils.putJsonOpt(params, "time", nowString);

            LogSender.send(new ActLog(params));
        } catch (Exception ignored) {

        }

    }

}
