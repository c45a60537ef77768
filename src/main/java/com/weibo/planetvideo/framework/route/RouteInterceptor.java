/*
 * Hook that can veto a navigation; getPath keys it for registration and exclusion, and intercept
 * returns true to stop.
 */
package com.weibo.planetvideo.framework.route;

import com.weibo.planetvideo.framework.base.StatisticsContext;

/**
 * 路由拦截器
 */
public interface RouteInterceptor {

    String getPath();

    boolean intercept(StatisticsContext context, RouteBuilder request);
}
