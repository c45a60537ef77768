/*
 * Static entry points that feed route providers and global interceptors into the shared RouteTable
 * singleton.
 */
package com.weibo.planetvideo.framework.route;

import java.util.ArrayList;

public class RouteRegistry {

    public static void registerProviders(ArrayList<RouteProvider> providers) {
        RouteTable.getInstance().addPages(providers);
    }

    public static void registerInterceptors(ArrayList<RouteInterceptor> interceptors) {
        RouteTable.getInstance().addInterceptors(interceptors);
    }

}
