/*
 * Helpers for the phone login flow: formatting and masking numbers, regex checks on digit strings,
 * converting area-code prefixes, and finishing a login. handleLoginSuccess stores the cookies and
 * user through AccountManager2, registers the uid with UmengUtils.addAlias and sends a USER_CHANGE
 * broadcast limited to this package, which may first store an interest scheme in the quick_login
 * preferences. handlePendingScheme and handleLoginTarget later read schemes from those same
 * preferences and remove each one before navigating, so it is acted on once.
 */
package com.weibo.planetvideo.account.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.weibo.planetvideo.framework.account.AccountManager2;
import com.weibo.planetvideo.framework.account.model.CookieData;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.storage.StorageManager;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountUtils {
    /**
     * Groups an 11-character number as 3-4-4, so "12345678901" becomes "123 4567 8901". The input
     * needs at least 11 characters, and anything after the eleventh is dropped.
     */
    public static String formatPhone(String phone) {
        return new StringBuffer()
                .append(phone.substring(0, 3))
                .append(" ")
                .append(phone.substring((3), (7)))
                .append(" ")
                .append(phone.substring(7, 11))
                .toString();
    }

    // Keeps the first and last characters and replaces the middle with '*'
    public static String maskPhone(String phone) {
        // How many characters stay visible depends on length: 8 or more keeps three at each end, 5
        // to 7 keeps two, and shorter keeps one. Example: "12345678" becomes "123**678" and
        // "12345" becomes "12*45".
        int length = phone.length();
        StringBuffer buffer = new StringBuffer();
        if (length >= 8) {
            buffer.append(phone.substring(0, 3));
            appendMask(buffer, length - 6);
            buffer.append(phone.substring(length - 3, length));
        } else if (length >= 5) {
            buffer.append(phone.substring(0, 2));
            appendMask(buffer, length - 4);
            buffer.append(phone.substring(length - 2, length));
        } else {
            buffer.append(phone.substring(0, 1));
            appendMask(buffer, length - 2);
            buffer.append(phone.substring(length - 1, length));
        }
        return buffer.toString();
    }

    /**
     * A count of zero or less appends nothing, so a 2-character phone comes back with both
     * characters unmasked.
     */
    private static void appendMask(StringBuffer buffer, int count) {
        for (int i = 0; i < count; i++) {
            buffer.append("*");
        }
    }

    /**
     * Accepts exactly 11 digits that begin with 1 followed by 3, 5, 7 or 8; the anchors make
     * find() act as a full match.
     */
    public static boolean isChinaMobile(String phone) {
        return matches("^1(3[0-9]|5[0-9]|8[0-9]|7[0-9])\\d{8}$", phone);
    }

    /**
     * True for all-digit strings that do not match the 11-digit mobile pattern, false for any
     * string with a non-digit. The empty string counts as all digits, so it returns true.
     */
    public static boolean isNonMobileDigits(String phone) {
        if (matches("^[0-9]*$", phone)) {
            return !matches("^[1][3|4|5|7|8][0-9]{9}$", phone);
        }
        return false;
    }

    /**
     * Compiles the pattern on every call and uses find, so a pattern without ^ and $ would also
     * match a substring.
     */
    private static boolean matches(String regex, String str) {
        Pattern pattern;
        pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    /**
     * Stores the session first, then registers the uid and announces the change. The broadcast
     * also saves the user's interest scheme for handlePendingScheme.
     */
    public static void handleLoginSuccess(StatisticsContext context, User user) {
        saveCookies(context, user);
        UmengUtils.addAlias(context.getSourceContext(), user.getUid());
        broadcastUserChange(context.getSourceContext(), user.getInterestScheme());
    }

    /**
     * For a user with cookie data, the cookie map is copied into key/value pairs on the
     * CookieData, then the cookie is saved, the user is saved and the cookie is applied. A user
     * without cookie data changes nothing, and a null user clears the stored user.
     */
    private static void saveCookies(StatisticsContext context, User user) {
        if (user != null) {
            CookieData cookieData = user.getCookie();
            if (cookieData != null) {
                List<Pair<String, String>> cookieList = new ArrayList<>();
                Map<String, String> map = cookieData.getCookieMap();
                for (String key : map.keySet()) {
                    Pair pair = new Pair(key, map.get(key));
                    cookieList.add(pair);
                }

                cookieData.setCookieList(cookieList);
                AccountManager2.getInstance(context).saveCookie(cookieData);
                AccountManager2.getInstance(context).saveUser(user);
                AccountManager2.getInstance(context).applyCookie(cookieData);
            }
        } else {
            AccountManager2.getInstance(context).clearUser();
        }
    }

    /**
     * Converts a dialling prefix to plus form: "0044" gives "+44" and the bare "86" gives "+86".
     * Other values such as "44" or "+44" pass through, and null or empty input is returned
     * unchanged.
     */
    public static String toPlusPrefix(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        } else {
            if (str.startsWith("00")) {
                return new StringBuilder().append("+").append(str.substring(2)).toString();
            } else if (str.equals("86")) {
                return new StringBuilder().append("+").append(str).toString();
            }
            return str;
        }
    }

    /**
     * Inverse of toPlusPrefix: "+44" gives "0044" and "86" gives "0086"; anything else is returned
     * as is.
     */
    public static String toZeroPrefix(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        } else {
            if (str.startsWith("+")) {
                return new StringBuilder().append("00").append(str.substring(1)).toString();
            } else if (str.equals("86")) {
                return new StringBuilder().append("00").append(str).toString();
            }
            return str;
        }
    }

    /**
     * Only an empty value, "86" or "0086" counts as the default area; "+86" counts as foreign
     * unless it is first converted with toZeroPrefix.
     */
    public static boolean isForeignCode(String str) {
        return !TextUtils.isEmpty(str)
                && !str.equals("0086")
                && !str.equals("86");
    }


    /**
     * A non-empty scheme is committed synchronously before the broadcast is sent, so it is already
     * stored when receivers run; an empty scheme leaves any stored one in place. setPackage keeps
     * the broadcast inside this app.
     */
    public static void broadcastUserChange(Context context, String scheme) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent("com.weibo.planetvideo.action.USER_CHANGE");
        if (!TextUtils.isEmpty(scheme)) {
            StorageManager storageManager = AppCore.getInstance().getService(StorageManager.class);
            SharedPreferences.Editor editor = storageManager.getPreferences("quick_login").edit();
            editor.putString("key_interests_scheme", scheme);
            editor.commit();

        }
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * A stored interest scheme takes priority. The login target scheme is used only when no
     * interest scheme is stored, and the page stack is popped before navigating to it. Each key is
     * removed and committed before navigation, so a second call does not navigate again. When the
     * interest scheme is used, any login target stays stored for handleLoginTarget.
     */
    public static void handlePendingScheme(StatisticsContext context) {
        if (context == null)
            return;

        StorageManager storageManager = AppCore.getInstance().getService(StorageManager.class);
        SharedPreferences preferences = storageManager.getPreferences("quick_login");
        String interestScheme = preferences.getString("key_interests_scheme", "");
        if (!TextUtils.isEmpty(interestScheme)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("key_interests_scheme");
            editor.commit();

            Router.getInstance().build(Uri.parse(interestScheme)).navigate(context);

        } else {
            String targetScheme = preferences.getString("key_login_target_scheme", "");
            if (!TextUtils.isEmpty(targetScheme)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("key_login_target_scheme");
                editor.commit();

                PageNavigator.popPages(100);

                Router.getInstance().build(Uri.parse(targetScheme)).navigate(context);
            }
        }
    }

    /**
     * Handles the login target the same way as the second branch of handlePendingScheme, ignoring
     * any interest scheme. Returns true only when a target was found and navigated to.
     */
    public static boolean handleLoginTarget(StatisticsContext context) {
        if (context == null)
            return false;

        StorageManager storageManager = AppCore.getInstance().getService(StorageManager.class);
        SharedPreferences preferences = storageManager.getPreferences("quick_login");

        String targetScheme = preferences.getString("key_login_target_scheme", "");
        if (!TextUtils.isEmpty(targetScheme)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("key_login_target_scheme");
            editor.commit();

            PageNavigator.popPages(100);

            Router.getInstance().build(Uri.parse(targetScheme)).navigate(context);
            return true;
        }
        return false;
    }
}
