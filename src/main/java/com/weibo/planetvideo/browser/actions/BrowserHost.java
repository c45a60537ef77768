package com.weibo.planetvideo.browser.actions;

import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.jsbridge.listener.BrowserEventListener;

public interface BrowserHost {
    StatisticsActivity getBaseActivity();
    JsBridgeListener getJsListener();
    void evaluateScriptWithCallback(String script, BrowserEventListener listener);
    void evaluateScript(String script);
}
