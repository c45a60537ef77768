/*
 * Pairs a route path string with the page class that buildIntent targets; RouteTable keys pages by
 * this path.
 */
package com.weibo.planetvideo.framework.route;

import java.io.Serializable;

/**
 * 路由页面信息类
 */
public class RoutePage implements Serializable {
    private String pagePath;

    private Class pageClass;

    public RoutePage(String pagePath, Class aClass) {
        this.pagePath = pagePath;
        this.pageClass = aClass;
    }


    public String getPagePath() {
        return pagePath;
    }

    public Class getPageClass() {
        return pageClass;
    }
}
