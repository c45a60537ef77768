/*
 * Contract an engine meets for cookies: whether cookies are accepted, and per web view whether
 * third-party cookies are; setting and reading cookies by URL; removing session or all cookies;
 * and flushing. The callback variants report a Boolean result.
 */
package com.sina.wbs.webkit.ifs;

import com.sina.wbs.webkit.ValueCallback;
import com.sina.wbs.webkit.WebView;

/**
 * Cookie store of one engine.
 */
public interface ICookieManager {
    void setAcceptCookie(boolean accept);

    boolean acceptCookie();

    void setAcceptThirdPartyCookies(WebView webView, boolean accept);

    boolean acceptThirdPartyCookies(WebView webView);

    void setCookie(String url, String value);

    void setCookie(String url, String value, ValueCallback<Boolean> callback);

    String getCookie(String url);

    void removeSessionCookies(ValueCallback<Boolean> callback);

    void removeAllCookie();

    void removeAllCookies(ValueCallback<Boolean> callback);

    boolean hasCookies();

    void flush();

    boolean allowFileSchemeCookiesImpl();

    void setAcceptFileSchemeCookiesImpl(boolean accept);
}
