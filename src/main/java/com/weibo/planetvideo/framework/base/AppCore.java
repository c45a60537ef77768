/*
 * Process-wide singleton that links the app's context provider to the shared ServiceContainer.
 * attach stores the provider and then starts analytics, so the AnalyticsManager service must
 * already be registered. getService forwards lookups to the container, and getContext reads
 * through the stored provider. The channel value is static, so every caller shares it.
 */
package com.weibo.planetvideo.framework.base;

import android.content.Context;

import com.weibo.planetvideo.framework.analytics.manager.AnalyticsManager;

public class AppCore {

    private static AppCore instance;//核心服务
    private static String channel;

    private AppCore() {
    }

    //加载服务
    public void attach(AppProvider contextProvider) {
        this.contextProvider = contextProvider;
        //初始化打点
        initAnalytics();

    }

    public static synchronized AppCore getInstance() {
        if (instance == null) {
            instance = new AppCore();
        }
        return instance;
    }

    /**
     * 获取服务
     */

    public <T> T getService(Class<T> serviceType) {
        // Rejects only ApolloService itself or a supertype of it, such as Object; subtypes of
        // ApolloService pass through to the container.
        if (serviceType.isAssignableFrom(ApolloService.class)) {
            throw new RuntimeException("无法获取该服务，需要设置 implement ApolloService Class");
        }
        return (T) ServiceContainer.getInstance().getService(serviceType);
    }

    /**
     * 获取上下文
     * 上下文提供器
     */
    public Context getContext() {
        // Throws NullPointerException until attach has set contextProvider.
        return contextProvider.getSourceContext();
    }

    public AppProvider getContextProvider() {
        return contextProvider;
    }

    public AppProvider contextProvider;


    private void initAnalytics() {
        getService(AnalyticsManager.class).start();
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
