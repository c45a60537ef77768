/*
 * Defines the callback for text messages and coded cast events.
 */
package com.sina.weibo.screencast;

public interface CastEventListener {
    void onMessage(String message);

    void onEvent(int code, Object extra);
}
