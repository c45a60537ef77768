package com.sina.wbs.webkit.compat;

import com.sina.wbs.webkit.WebResourceResponse;

/**
 * A response the platform engine received, read as an SDK response.
 */
public class WebResourceResponseCompat extends WebResourceResponse {

    public WebResourceResponseCompat(android.webkit.WebResourceResponse response) {
        super(response.getMimeType(), response.getEncoding(), response.getStatusCode(),
                response.getReasonPhrase(), response.getResponseHeaders(), response.getData());
    }
}
