/*
 * Base StatisticsContext that takes its source context from an AppProvider and builds statistics
 * from its own hooks. getStatisticsInfo copies getSessionLog's maps, and getFullStatisticsInfo
 * stacks that info on top of getLastStatisticsInfo's entries. Both hooks return null here, so by
 * default the info is empty and the full stack holds just that one entry.
 */
package com.weibo.planetvideo.framework.statistics;

import android.content.Context;

import com.weibo.planetvideo.framework.appstate.ActivityStateListener;
import com.weibo.planetvideo.framework.appstate.AppState;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.StatisticsContext;

public abstract class StatisticsProvider implements StatisticsContext {
    protected AppProvider source;

    public StatisticsProvider(AppProvider provider) {
        this.source = provider;
    }

    @Override
    public AppCore getAppCore() {
        return AppCore.getInstance();
    }

    /**
     * Adds the listener to the shared AppState instance; nothing here removes it.
     */
    public void registerListener(ActivityStateListener listener) {
        AppState.getInstance().addListener(listener);
    }

    @Override
    public Context getSourceContext() {
        return source.getSourceContext();
    }

    @Override
    public StatisticsInfo getStatisticsInfo() {
        return StatisticsInfoFactory.fromProvider(this);
    }

    @Override
    public StackStatisticsInfo getFullStatisticsInfo(){
        return StatisticsInfoFactory.stackFromProvider(this);
    }

    @Override
    public StackStatisticsInfo getLastStatisticsInfo(){
        return null;
    }

    @Override
    public SessionLog getSessionLog() {
        return null;
    }
}
