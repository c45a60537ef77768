/*
 * Lets SDK code tell the platform engine that a full-screen custom view was hidden.
 */
package com.sina.wbs.webkit.compat;

import android.webkit.WebChromeClient;

import com.sina.wbs.webkit.CustomViewCallback;

public class CustomViewCallbackCompat implements CustomViewCallback {
    private final WebChromeClient.CustomViewCallback callback;

    public CustomViewCallbackCompat(WebChromeClient.CustomViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCustomViewHidden() {
        // With no platform callback wrapped, this call does nothing.
        if (callback != null) {
            callback.onCustomViewHidden();
        }
    }
}
