/*
 * Extends the platform's WebView.VisualStateCallback and passes each completion's request id to an
 * SDK WebView.VisualStateCallback; with a null callback, the completion is ignored.
 */
package com.sina.wbs.webkit.android;

import android.webkit.WebView;

public class VisualStateCallbackAndroid extends WebView.VisualStateCallback {
    private final com.sina.wbs.webkit.WebView.VisualStateCallback callback;

    public VisualStateCallbackAndroid(com.sina.wbs.webkit.WebView.VisualStateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(long requestId) {
        if (callback != null) {
            callback.onComplete(requestId);
        }
    }
}
