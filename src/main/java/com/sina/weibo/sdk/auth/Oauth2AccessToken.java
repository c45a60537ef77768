package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * An OAuth2 access token: uid, access token, refresh token and its expiry time in epoch
 * milliseconds.
 */
public class Oauth2AccessToken {
    private String uid = "";
    private String accessToken = "";
    private String refreshToken = "";
    private long expiresTime;

    /**
     * Reads uid, access_token, refresh_token and expires_in (seconds from now) from an auth
     * result; null for a null bundle.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.uid = valueOf(bundle, "uid");
        token.accessToken = valueOf(bundle, "access_token");
        token.refreshToken = valueOf(bundle, "refresh_token");
        String expiresIn = valueOf(bundle, "expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                token.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
            } catch (NumberFormatException e) {
                token.expiresTime = 0;
            }
        }
        return token;
    }

    private static String valueOf(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value != null ? String.valueOf(value) : "";
    }

    /** A token is valid while it is non-empty and not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
