package com.sina.wbs.webkit.android;

import android.webkit.ValueCallback;

/**
 * Hands a platform value on to an SDK callback; a null callback drops it.
 */
public class ValueCallbackAndroid<T> implements ValueCallback<T> {
    private final com.sina.wbs.webkit.ValueCallback<T> callback;

    public ValueCallbackAndroid(com.sina.wbs.webkit.ValueCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(T value) {
        if (callback != null) {
            callback.onReceiveValue(value);
        }
    }
}
