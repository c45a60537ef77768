/*
 * Supplies route pages, which RouteTable.addPages registers by path.
 */
package com.weibo.planetvideo.framework.route;

import java.util.ArrayList;

/**
 * 路由提供者
 */
public interface RouteProvider {

    ArrayList<RoutePage> getRoutes();
}
