/*
 * Lifecycle contract for bridge handlers: init supplies the activity, browser host and bridge
 * manager, destory releases them in BaseLifecycleAction, and start and stop are left to
 * implementers.
 */
package com.weibo.planetvideo.jsbridge.listener;

import android.app.Activity;

import com.weibo.planetvideo.browser.actions.BrowserHost;
import com.weibo.planetvideo.jsbridge.JsBridgeManager;

/**
 * 生命周期
 *
 */
public interface Lifecycle {

    public void init(Activity activity, BrowserHost browserContext,
                     JsBridgeManager jsBridgeManager);

    public void start();

    public void stop();

    public void destory();
}
