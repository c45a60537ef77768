/*
 * Callbacks AppState sends for foreground and background changes, activity starts and stops, and
 * screen off, on and unlock; activities arrive wrapped in WeakReference.
 */
package com.weibo.planetvideo.framework.appstate;

import android.app.Activity;

import java.lang.ref.WeakReference;

public interface ActivityStateListener {
    void onForeground(WeakReference<Activity> activity);

    void onActivityStarted(WeakReference<Activity> activity);

    void onBackground(WeakReference<Activity> activity);

    void onActivityStopped(WeakReference<Activity> activity);

    void onScreenOn();

    void onUserPresent();

    void onScreenOff();
}
