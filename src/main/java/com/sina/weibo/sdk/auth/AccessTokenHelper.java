/*
 * Saves a token's four fields to private preferences and rebuilds a token from them. An empty
 * stored access token is what marks that no token is stored.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps the last access token in the "weibo_sdk_access_token" preferences.
 */
public class AccessTokenHelper {
    private static final String PREFS = "weibo_sdk_access_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a readAccessToken right after sees the new values.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getAccessToken())
                .putString("refresh_token", token.getRefreshToken())
                .putLong("expires_time", token.getExpiresTime())
                .apply();
    }

    /** The stored token, or null when none is stored. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String accessToken = sp.getString("access_token", "");
        // A missing or empty access token counts as none stored, even if uid or refresh token keys
        // remain from an earlier write.
        if (TextUtils.isEmpty(accessToken)) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(sp.getString("uid", ""));
        token.setAccessToken(accessToken);
        token.setRefreshToken(sp.getString("refresh_token", ""));
        // A missing expiry reads as 0, which is already past, so a rebuilt token without one fails
        // isSessionValid.
        token.setExpiresTime(sp.getLong("expires_time", 0));
        return token;
    }
}
