/*
 * Process-wide registry that maps route paths to pages and interceptor paths to interceptors,
 * created lazily by a synchronized getInstance. RouteRegistry fills it and RouteRequest reads from
 * it while navigating.
 */
package com.weibo.planetvideo.framework.route;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * 路由表
 */
class RouteTable {

    private static RouteTable instance;

    private HashMap<String, RoutePage> pages;

    private HashMap<String, RouteInterceptor> interceptors;

    private RouteTable() {
        pages = new HashMap<>();
        interceptors = new HashMap<>();
    }

    public static synchronized RouteTable getInstance() {
        if (instance == null) {
            instance = new RouteTable();
        }

        return instance;
    }

    public void addInterceptors(ArrayList<RouteInterceptor> interceptors) {
        if (interceptors == null) return;

        for (RouteInterceptor interceptor : interceptors) {
            // Interceptors are keyed by path, so a second interceptor with the same path replaces
            // the first.
            this.interceptors.put(interceptor.getPath(), interceptor);
        }
    }

    public Collection<RouteInterceptor> getInterceptors() {
        return interceptors.values();
    }

    public void addPages(ArrayList<RouteProvider> providers) {
        if (pages == null) {
            pages = new HashMap<>();
        }

        // A null or empty provider list leaves the table unchanged.
        if (providers == null || providers.size() <= 0) return;

        for (RouteProvider provider : providers) {
            ArrayList<RoutePage> routes = provider.getRoutes();
            if (routes == null || routes.size() <= 0) continue;

            for (RoutePage route : routes) {
                // Null routes and routes without a path are skipped, and for a repeated path the
                // route registered last is kept.
                if (route == null || TextUtils.isEmpty(route.getPagePath())) continue;

                pages.put(route.getPagePath(), route);
            }
        }
    }


    public RoutePage findPage(String path) {
        // Returns null for an empty or unregistered path, which buildIntent treats as page not
        // found.
        if (TextUtils.isEmpty(path) || pages == null || !pages.containsKey(path)) return null;

        return pages.get(path);
    }
}
