/*
 * Fluent contract for describing a page navigation: setters return the builder for chaining,
 * getParams exposes the collected values, and navigate performs the jump.
 */
package com.weibo.planetvideo.framework.route;

import android.os.Bundle;

import com.weibo.planetvideo.framework.base.StatisticsContext;

/**
 * 路由操作封装接口类
 */
public interface RouteBuilder {

    RouteBuilder setRequestCode(int requestCode);

    RouteBuilder setAnimations(int enterAnim, int exitAnim);

    RouteBuilder setExtras(Bundle bundle);

    RouteParams getParams();

    void navigate(StatisticsContext context);

    RouteBuilder setFlags(int newTask);

}
