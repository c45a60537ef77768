/*
 * Intercepts service-worker requests; the default null return lets them load normally.
 */
package com.sina.wbs.webkit;

import com.sina.wbs.webkit.compat.WebResourceRequestCompat;

public class ServiceWorkerClient {

    public WebResourceResponse shouldInterceptRequest(WebResourceRequestCompat request) {
        return null;
    }
}
