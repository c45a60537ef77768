/*
 * Empty LifecycleListener implementation, so a subclass overrides only the callbacks it needs;
 * every method here does nothing.
 */
package com.sina.wbs.impl;

import com.sina.wbs.api.LifecycleListener;

public class CoreListenerAdapter implements LifecycleListener {

    @Override
    public void onInstalled() {
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void onFetched() {
    }

    public void onError(Throwable e) {
    }

    @Override
    public void onCoreChanged(int type) {
    }

    @Override
    public void onConfigured() {
    }
}
