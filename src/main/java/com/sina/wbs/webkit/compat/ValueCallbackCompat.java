/*
 * Wraps a platform ValueCallback in the SDK ValueCallback type and passes each value on unchanged.
 */
package com.sina.wbs.webkit.compat;

import com.sina.wbs.webkit.ValueCallback;

/**
 * Hands an SDK value on to a platform callback.
 */
public class ValueCallbackCompat<T> implements ValueCallback<T> {
    private final android.webkit.ValueCallback<T> callback;

    public ValueCallbackCompat(android.webkit.ValueCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(T value) {
        // With no platform callback wrapped, the value is dropped.
        if (callback != null) {
            callback.onReceiveValue(value);
        }
    }
}
