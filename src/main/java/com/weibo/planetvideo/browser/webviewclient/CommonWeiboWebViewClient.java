/*
 * Decides how the in-app browser handles navigations. shouldOverrideUrl sends profile links to a
 * native channel route and leaves URLs that UrlUtils.isHttpUrl accepts, and RTSP URLs, to the web
 * view unless they ask for the external browser. It closes the browser on the close schemes,
 * swallows schemes that SchemeUtils rejects, and hands other app schemes to SchemeUtils.
 * onUrlStarted finishes the host activity for file and content URLs. The remaining callbacks are
 * empty or return null.
 */
package com.weibo.planetvideo.browser.webviewclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.wbs.webkit.SslErrorHandler;
import com.sina.wbs.webkit.WebResourceResponse;
import com.sina.wbs.webkit.WebView;
import com.weibo.planetvideo.browser.BrowserState;
import com.weibo.planetvideo.browser.WeiboBrowser;
import com.weibo.planetvideo.browser.actions.BrowserHost;
import com.weibo.planetvideo.browser.actions.WebViewClientListener;
import com.weibo.planetvideo.browser.util.WebViewUtils;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.SchemeUtils;
import com.weibo.planetvideo.framework.utils.UrlUtils;

import java.util.List;

/**
 * basic weibo wap events.
 */
public class CommonWeiboWebViewClient implements WebViewClientListener {

    public CommonWeiboWebViewClient() {
        super();
    }

    @Override
    public void onUrlStarted(Activity activity, WebView webView, String url) {
        final String lowerCase = url.toLowerCase();
        if (lowerCase.startsWith("file://") || lowerCase.startsWith("content://")) {
            activity.finish();
        }
    }

    @Override
    public boolean shouldOverrideUrl(Activity activity, BrowserHost mBrowserHost, WebView webView, String url) {
        final String lowerCaseUrl = url.toLowerCase();
        final Uri uri = Uri.parse(url);
        // The prefix check is case-sensitive on the raw URL. For a path like /u/12345, segment 0
        // is u and segment 1 is 12345, which becomes other_uid for the channel route. A
        // non-numeric id is logged and falls through to the general checks below.
        if (url.startsWith("https://m.weibo.cn/u/")) {
            final List<String> segments = uri.getPathSegments();
            if (segments.size() >=2) {
                final String uid = segments.get(1);
                if (!TextUtils.isEmpty(uid)) {
                    try {
                        final long userId = Long.parseLong(uid);
                        Bundle data = new Bundle();
                        data.putString("channelType", "profile_channels");
                        data.putLong("other_uid", userId);
                        // The route only runs when the activity is a StatisticsContext, but true
                        // is returned either way, so the web view never loads the profile page.
                        if (activity instanceof StatisticsContext) {
                            Router.getInstance().build(Uri.parse("weibo://lightning/channel")).setExtras(data).navigate((StatisticsContext) activity);
                        }
                        return true;
                    } catch (NumberFormatException e) {
                        LogUtils.logException(e);
                    }

                }
            }
        }
        // Returning false lets the web view load the URL itself. With
        // sinainternalbrowser=external, in any letter case, the URL is reopened through UrlUtils
        // with that parameter appended, and the web view's own load is cancelled.
        if (UrlUtils.isHttpUrl(url) || lowerCaseUrl.startsWith("rtsp://")) {
            if ("external".equalsIgnoreCase(WebViewUtils.getQueryParam(uri, "sinainternalbrowser"))) {
                final Bundle extra = new Bundle();
                extra.putString("sinainternalbrowser", "external");
                UrlUtils.openUrl(activity, UrlUtils.appendParams(url, extra), null, null);
                return true;
            }
            return false;
        }
        //关闭浏览器
        else if (url.startsWith("wbplanet://browser/close")
                || url.startsWith("sinaweibo://browser/close")
                || url.startsWith("weibo://lightning/browser/close")) {
            // Only needcallback=1 sets RESULT_OK with the extra; it is set before closing so the
            // result is in place when the activity finishes.
            final String needcallback = WebViewUtils.getQueryParam(uri, "needcallback");
            if ("1".equals(needcallback)) {
                Intent data = new Intent();
                data.putExtra("needcallback", needcallback);
                activity.setResult(Activity.RESULT_OK, data);
            }
            // The host's hash code is what closeBrowser posts when the activity is not a
            // WeiboBrowser.
            closeBrowser(activity, mBrowserHost.hashCode());
            // An optional scheme parameter is dispatched after closing, and only when SchemeUtils
            // accepts it for this activity.
            final String scheme = WebViewUtils.getQueryParam(uri, "scheme");
            if (!TextUtils.isEmpty(scheme)) {
                if (SchemeUtils.isLegalScheme(scheme, activity)) {
                    SchemeUtils.dispatchScheme(activity, scheme);
                }
            }
            return true;
        } else if (!SchemeUtils.isLegalScheme(url, activity)) {
            return true;
        } else {
            // m.weibo.cn的applink需要以app的方式打开指定的链接.
            String host = webView.getUrl();
            // webView.getUrl() is the page currently shown, not the target. When that page is the
            // applink page, the target scheme is launched directly as an intent instead of going
            // through dispatchScheme.
            if (!TextUtils.isEmpty(host)) {
                Uri hostUri = Uri.parse(host);

                if (TextUtils.equals("m.weibo.cn", hostUri.getHost())
                        && TextUtils.equals("/feature/applink", hostUri.getPath())) {
                    SchemeUtils.startSchemeIntent(activity, url);
                    return true;
                }
            }
            // The dispatch result decides whether the web view treats the URL as handled.
            return SchemeUtils.dispatchScheme(activity, url);
        }
    }

    @Override
    public void onReceivedError(Activity activity, WebView webView, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onReceivedSslError(Activity activity, WebView webView, SslErrorHandler handler, SslError error) {

    }

    @Override
    public void onPageStarted(Activity activity, BrowserHost mBrowserHost, WebView webView, String url, Bitmap bitmap) {

    }

    @Override
    public WebResourceResponse shouldInterceptRequest(Activity activity, WebView webView, String url) {
        return null;
    }

    @Override
    public void onPageFinished(Activity activity, WebView webView, String url) {

    }


    /**
     * A WeiboBrowser activity is finished directly; any other host is notified through a
     * main-thread bus event that carries the hash code.
     */
    private void closeBrowser(Activity activity, int hashCode) {
        if (activity instanceof WeiboBrowser) {
            activity.finish();
        } else {
            MainThreadBus.getInstance().post(new BrowserState(hashCode));
        }
    }
}
