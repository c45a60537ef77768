/*
 * Callback that receives an updated count as an int.
 */
package com.weibo.planetvideo.message.callback;

public interface MessageCountListener {
    void onCountChanged(int count);
}
