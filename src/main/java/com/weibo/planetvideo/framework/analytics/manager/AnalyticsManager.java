/*
 * Contract for analytics channels: get a per-channel manager, start it, and record events through
 * track or trackDirect.
 */
package com.weibo.planetvideo.framework.analytics.manager;

import com.weibo.planetvideo.framework.analytics.AnalyticsEvent;

/**
 * 分析管理
 */
public interface AnalyticsManager {
    enum Channel {
        WEIBO
    }

    /**
     * 获得某种渠道的分析管理器，比如{@link Channel#WEIBO}
     */
    public AnalyticsManager getManager(Channel channel);

    void start();

    void track(AnalyticsEvent event);

    void trackDirect(AnalyticsEvent event);
}
