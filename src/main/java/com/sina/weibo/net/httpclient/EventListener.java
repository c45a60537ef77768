/*
 * Gives callbacks for each step of a call, from the start through request and response headers and
 * bodies to the end or a failure. Subclasses override only the steps they need.
 */
package com.sina.weibo.net.httpclient;

import java.io.IOException;

/**
 * Hears the steps of a call. Every method does nothing unless overridden.
 */
public abstract class EventListener {
    /**
     * Shared instance that ignores every event; the client uses it when no listener is set.
     */
    public static final EventListener NONE = new EventListener() {
    };

    public void callStart(Call call) {
    }

    public void requestHeadersStart(Call call) {
    }

    public void requestHeadersEnd(Call call, Request request) {
    }

    public void requestBodyStart(Call call) {
    }

    public void requestBodyEnd(Call call, long byteCount) {
    }

    public void requestFailed(Call call, IOException e) {
    }

    public void responseHeadersStart(Call call) {
    }

    public void responseHeadersEnd(Call call, Response response) {
    }

    public void responseBodyStart(Call call) {
    }

    public void responseBodyEnd(Call call, long byteCount) {
    }

    public void responseFailed(Call call, IOException e) {
    }

    public void callEnd(Call call) {
    }

    public void callFailed(Call call, IOException e) {
    }
}
