/*
 * Abstract base for channel managers that keeps the app provider and supplies an empty start and
 * track plus a null getManager, leaving trackDirect to subclasses.
 */
package com.weibo.planetvideo.framework.analytics.manager;

import com.weibo.planetvideo.framework.analytics.AnalyticsEvent;
import com.weibo.planetvideo.framework.base.AppProvider;

/**
 * 日志分析管理器的默认实现
 */
public abstract class BaseAnalyticsManager implements AnalyticsManager {

    protected AppProvider app;

    public BaseAnalyticsManager(AppProvider app) {
        this.app = app;
    }

    @Override
    public AnalyticsManager getManager(Channel channel) {
        return null;
    }

    @Override
    public void start() {
    }

    @Override
    public void track(AnalyticsEvent event) {
    }
}
