/*
 * Implements every ActivityStateListener callback as a no-op, so a listener can extend it and
 * override only the events it needs.
 */
package com.weibo.planetvideo.framework.appstate;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityStateAdapter implements ActivityStateListener {
    @Override
    public void onForeground(WeakReference<Activity> activity) {}

    @Override
    public void onActivityStarted(WeakReference<Activity> activity) {}

    @Override
    public void onBackground(WeakReference<Activity> activity) {}

    @Override
    public void onActivityStopped(WeakReference<Activity> activity) {}

    @Override
    public void onScreenOn() {}

    @Override
    public void onUserPresent() {}

    @Override
    public void onScreenOff() {}
}
