/*
 * Exposes a host's WBS WebView, its Context and client registry.
 */
package com.sina.wbs.api;

import android.content.Context;

import com.sina.wbs.webkit.WebView;

public interface WebViewHost {

    WebView getWBSWebView();

    Context getWebViewContext();

	ServiceRegistry getClientManager();
}
