package com.weibo.planetvideo.framework.base;

import android.content.Context;

/**
 * 应用上下文提供器
 *
 */
public interface AppProvider {



    /**
     * 获取应用状态
     */
    AppCore getAppCore();

    /**
     * 获取应用服务
     */
    <T> T getAppService(Class<T> serviceType);

    /**
     * 获取上下文
     */
    Context getSourceContext();


}
