/*
 * Holds a response that a WebViewClient or ServiceWorkerClient returns from
 * shouldInterceptRequest. Engine adapters such as WebResourceResponseAndroid read it through the
 * getters. The three-argument constructor keeps status 200 with reason OK and no headers. The
 * six-argument constructor sets every field. Every field stays mutable through its setter.
 */
package com.sina.wbs.webkit;

import java.io.InputStream;
import java.util.Map;

/**
 * A response a client hands the engine in place of loading a resource.
 */
public class WebResourceResponse {
    private String mimeType;
    private String encoding;
    private InputStream data;
    /**
     * These defaults survive only with the short constructor; the long constructor overwrites
     * both.
     */
    private int statusCode = 200;
    private String reasonPhrase = "OK";
    /**
     * Null unless it is given to the long constructor or to setResponseHeaders.
     */
    private Map<String, String> responseHeaders;

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    public WebResourceResponse(String mimeType, String encoding, int statusCode, String reasonPhrase,
                               Map<String, String> responseHeaders, InputStream data) {
        // Chains to the short constructor, then replaces the 200/OK defaults that it leaves in
        // place.
        this(mimeType, encoding, data);
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.responseHeaders = responseHeaders;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public InputStream getData() {
        return data;
    }

    public void setData(InputStream data) {
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    /**
     * Status and reason are set together, so the code and the phrase stay matched.
     */
    public void setStatusCodeAndReasonPhrase(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map<String, String> headers) {
        this.responseHeaders = headers;
    }
}
