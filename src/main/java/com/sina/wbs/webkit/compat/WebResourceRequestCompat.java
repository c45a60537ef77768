/*
 * Exposes a platform resource request to SDK code: its URL, method and headers, and whether it is
 * for the main frame, is a redirect or has a gesture. Each getter forwards unchanged.
 */
package com.sina.wbs.webkit.compat;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Map;

public class WebResourceRequestCompat {
    private final WebResourceRequest request;

    public WebResourceRequestCompat(WebResourceRequest request) {
        this.request = request;
    }

    public Uri getUrl() {
        return request.getUrl();
    }

    public boolean isForMainFrame() {
        return request.isForMainFrame();
    }

    public boolean isRedirect() {
        return request.isRedirect();
    }

    public boolean hasGesture() {
        return request.hasGesture();
    }

    public String getMethod() {
        return request.getMethod();
    }

    public Map<String, String> getRequestHeaders() {
        return request.getRequestHeaders();
    }
}
