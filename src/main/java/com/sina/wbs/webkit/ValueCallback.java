/*
 * Receives one value produced later, such as a script result.
 */
package com.sina.wbs.webkit;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
