package com.weibo.planetvideo.browser.actions;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;

import com.sina.wbs.webkit.SslErrorHandler;
import com.sina.wbs.webkit.WebResourceResponse;
import com.sina.wbs.webkit.WebView;

/**
 * H5 页面事件
 */

public interface WebViewClientListener {

    void onUrlStarted(Activity activity, WebView webView, String url);

    /**
     * 页面资源拦截.
     *
     * @param activity host activity
     * @param webView  view
     * @param url      request url
     * @return response
     */
    WebResourceResponse shouldInterceptRequest(Activity activity, WebView webView, String url);

    /**
     * @param activity host activity
     * @param webView  view
     * @param url      request url
     * @return true if the url has been handled
     */
    boolean shouldOverrideUrl(Activity activity,BrowserHost host, WebView webView, String url);

    void onPageStarted(Activity activity,BrowserHost host, WebView webView, String url, Bitmap bitmap);

    void onPageFinished(Activity activity,WebView webView, String url);

    void onReceivedError(Activity activity,WebView webView, int errorCode, String description, String failingUrl);

    void onReceivedSslError(Activity activity,WebView webView, SslErrorHandler handler, SslError error);

}
