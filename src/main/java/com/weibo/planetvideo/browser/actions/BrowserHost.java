/*
 * Exposes a browser screen's activity and JS bridge listener, and registers or removes event
 * listeners keyed by string id.
 */
package com.weibo.planetvideo.browser.actions;

import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.jsbridge.listener.BrowserEventListener;

public interface BrowserHost {
    StatisticsActivity getBaseActivity();
    JsBridgeListener getJsListener();
    void addEventListener(String id, BrowserEventListener listener);
    void removeEventListener(String id);
}
