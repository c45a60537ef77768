/*
 * Supplies a statistics context whose service lookup, source Context and AppCore all come from the
 * application object returned by BaseApp.getApp(), so every instance resolves the same app-wide
 * services. None of the four statistics getters carries data: each returns null, so callers must
 * check for null before reading a StackStatisticsInfo, SessionLog or StatisticsInfo from it.
 */
package com.weibo.planetvideo.framework.base;

import android.content.Context;

import com.weibo.planetvideo.framework.statistics.SessionLog;
import com.weibo.planetvideo.framework.statistics.StackStatisticsInfo;
import com.weibo.planetvideo.framework.statistics.StatisticsInfo;

public class DefaultStatisticsContext implements StatisticsContext {

    private AppProvider appContext;

    public DefaultStatisticsContext(AppProvider appContext) {
        this.appContext = appContext;
    }

    @Override
    public <T> T getAppService(Class<T> serviceType) {
        return BaseApp.getApp().getAppService(serviceType);
    }

    @Override
    public Context getSourceContext() {
        return BaseApp.getApp();
    }

    @Override
    public AppCore getAppCore() {
        return BaseApp.getApp().getAppCore();
    }

    @Override
    public StackStatisticsInfo getFullStatisticsInfo() {
        return null;
    }

    @Override
    public StackStatisticsInfo getLastStatisticsInfo() {
        return null;
    }

    @Override
    public SessionLog getSessionLog() {
        return null;
    }

    @Override
    public StatisticsInfo getStatisticsInfo() {
        return null;
    }
}
