/*
 * Copies an SDK response into a platform response. MIME type, encoding and body go to the
 * constructor, then status and reason phrase are set, and headers are set only when present.
 */
package com.sina.wbs.webkit.android;

import android.webkit.WebResourceResponse;

public class WebResourceResponseAndroid extends WebResourceResponse {

    public WebResourceResponseAndroid(com.sina.wbs.webkit.WebResourceResponse response) {
        super(response.getMimeType(), response.getEncoding(), response.getData());
        setStatusCodeAndReasonPhrase(response.getStatusCode(), response.getReasonPhrase());
        if (response.getResponseHeaders() != null) {
            setResponseHeaders(response.getResponseHeaders());
        }
    }
}
