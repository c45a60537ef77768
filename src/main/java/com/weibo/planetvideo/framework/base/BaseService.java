/*
 * Service base that fills the statistics-context role without providing statistics. onCreate
 * stores the AppCore singleton, getAppService looks services up directly in ServiceContainer, and
 * getSourceContext returns the base context. All four statistics getters return null, so callers
 * must tolerate null or a subclass must override them.
 */
package com.weibo.planetvideo.framework.base;

import android.app.Service;
import android.content.Context;

import com.weibo.planetvideo.framework.statistics.SessionLog;
import com.weibo.planetvideo.framework.statistics.StackStatisticsInfo;
import com.weibo.planetvideo.framework.statistics.StatisticsInfo;

public abstract class BaseService extends Service implements StatisticsContext {
    private AppCore appCore;


    @Override
    public void onCreate() {
        super.onCreate();


        appCore = AppCore.getInstance();
    }

    //获取服务
    @Override
    public <T> T getAppService(Class<T> serviceType) {
        // Rejects only ApolloService itself or a supertype such as Object.
        if (serviceType.isAssignableFrom(ApolloService.class)) {
            throw new RuntimeException("无法获取该服务，需要设置 implement ApolloService Class");
        }
        return (T) ServiceContainer.getInstance().getService(serviceType);
    }

    @Override
    public AppCore getAppCore() {
        return appCore;
    }

    @Override
    public Context getSourceContext() {
        return getBaseContext();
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
