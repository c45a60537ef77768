/*
 * Wraps the platform HttpAuthHandler and passes cancel, proceed with credentials, and the
 * stored-credentials query straight through.
 */
package com.sina.wbs.webkit.android;

import android.webkit.HttpAuthHandler;

/**
 * Answers an HTTP auth request of the platform web view.
 */
public class HttpAuthHandlerAndroid {
    private final HttpAuthHandler handler;

    public HttpAuthHandlerAndroid(HttpAuthHandler handler) {
        this.handler = handler;
    }

    /**
     * True when the platform suggests reusing stored credentials for this request.
     */
    public boolean useHttpAuthUsernamePassword() {
        return handler.useHttpAuthUsernamePassword();
    }

    public void cancel() {
        handler.cancel();
    }

    public void proceed(String username, String password) {
        handler.proceed(username, password);
    }
}
