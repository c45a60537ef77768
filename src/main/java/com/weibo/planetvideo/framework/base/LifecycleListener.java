/*
 * Two-method callback contract for start and stop notifications.
 */
package com.weibo.planetvideo.framework.base;

public interface LifecycleListener {
    void onStart();

    void onStop();
}
