/*
 * Fans each call out to one manager per Channel held in a map; the constructor registers the Weibo
 * manager, so start, track and trackDirect all reach it, and getManager returns the registered
 * manager or null for a channel with none.
 */
package com.weibo.planetvideo.framework.analytics.manager;

import com.weibo.planetvideo.framework.analytics.AnalyticsEvent;
import com.weibo.planetvideo.framework.base.AppProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 复合分析管理器，提供不同渠道分析管理器的复合API，比{@link WeiboAnalyticsManager}更高阶的逻辑
 */
public class CompositeAnalyticsManager extends BaseAnalyticsManager {

    private Map<Channel, AnalyticsManager> managers = new HashMap<>();

    public CompositeAnalyticsManager(AppProvider app) {
        super(app);
        // Registration runs after super has set app, which the Weibo manager is built with.
        registerManagers();
    }

    private void registerManagers() {
        //具体管理器可灵活注册
        WeiboAnalyticsManager weiboManager = new WeiboAnalyticsManager(app);
        managers.put(Channel.WEIBO, weiboManager);
    }

    @Override
    public void start() {
        for (AnalyticsManager manager : managers.values()) {
            manager.start();
        }
    }

    @Override
    public AnalyticsManager getManager(Channel channel) {
        return managers.get(channel);
    }

    @Override
    public void trackDirect(AnalyticsEvent event) {
        for (AnalyticsManager manager : managers.values()) {
            manager.trackDirect(event);
        }
    }

    @Override
    public void track(AnalyticsEvent event) {
        for (AnalyticsManager manager : managers.values()) {
            manager.track(event);
        }
    }
}
