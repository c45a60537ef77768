/*
 * Callbacks for JS bridge messages: share parameters, refresh requests and navigation.
 */
package com.weibo.planetvideo.browser.actions;

import com.weibo.planetvideo.jsbridge.models.ShareParams;

public interface JsBridgeListener {
    void onJsMessage(ShareParams param);
    void onRefresh();
    void onNavigate(String param);
}
