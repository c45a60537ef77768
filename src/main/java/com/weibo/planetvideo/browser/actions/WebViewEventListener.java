/*
 * Callbacks a page host implements to hear web view events: load progress, titles, downloads,
 * full-screen custom views, page start and finish, load and SSL errors, and URL overrides.
 * CustomWebChromeClient forwards its progress, title, and custom-view show and hide events to an
 * implementation set through setListener.
 */
package com.weibo.planetvideo.browser.actions;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;

import com.sina.wbs.webkit.CustomViewCallback;
import com.sina.wbs.webkit.SslErrorHandler;
import com.sina.wbs.webkit.WebView;

public interface WebViewEventListener {

    void onProgressChanged(WebView view, int progress);

    void onReceivedTitle(WebView view, String title);

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                         long contentLength);

    void onShowCustomView(View view, CustomViewCallback callback);

    void onHideCustomView();

    void onPageStarted(WebView view, String url, Bitmap favIcon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

    boolean shouldOverrideUrl(WebView view, String url);
}
