package com.sina.weibo.sdk;

import android.os.Bundle;

import com.sina.weibo.core.auth.AuthInfo;

/**
 * What WebActivity needs to run a web authorization: the page URL, the redirect URL it ends on,
 * the request type and the AuthListenerRegistry key of the listener to tell.
 */
public class WebAuthRequest {
    private static final String KEY_URL = "web_auth_url";
    private static final String KEY_REDIRECT = "web_auth_redirect_url";
    private static final String KEY_TYPE = "web_auth_type";
    private static final String KEY_LISTENER = "web_auth_listener_key";

    private final String redirectUrl;
    private final int type;
    private final String url;
    private final String listenerKey;

    public WebAuthRequest(AuthInfo authInfo, int type, String url, String listenerKey) {
        this(authInfo.getRedirectUrl(), type, url, listenerKey);
    }

    private WebAuthRequest(String redirectUrl, int type, String url, String listenerKey) {
        this.redirectUrl = redirectUrl;
        this.type = type;
        this.url = url;
        this.listenerKey = listenerKey;
    }

    public void writeToBundle(Bundle bundle) {
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_REDIRECT, redirectUrl);
        bundle.putInt(KEY_TYPE, type);
        bundle.putString(KEY_LISTENER, listenerKey);
    }

    /** The request a bundle holds, or null when it holds none. */
    public static WebAuthRequest readFromBundle(Bundle bundle) {
        if (bundle == null || bundle.getString(KEY_URL) == null) {
            return null;
        }
        return new WebAuthRequest(bundle.getString(KEY_REDIRECT), bundle.getInt(KEY_TYPE),
                bundle.getString(KEY_URL), bundle.getString(KEY_LISTENER));
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getListenerKey() {
        return listenerKey;
    }
}
