/*
 * Supplies the app's route table as a RouteProvider. Each getRoutes call builds a new list in
 * which "splash" maps to SplashActivity and "main" maps to MainTabActivity.
 */
package com.weibo.planetvideo.utils.channel;

import com.weibo.planetvideo.framework.route.RoutePage;
import com.weibo.planetvideo.framework.route.RouteProvider;
import com.weibo.planetvideo.system.MainTabActivity;
import com.weibo.planetvideo.system.SplashActivity;

import java.util.ArrayList;

public class RouteRegistry implements RouteProvider {

    @Override
    public ArrayList<RoutePage> getRoutes() {
        ArrayList<RoutePage> list = new ArrayList<>();
        registerRoutePages(list);
        return list;
    }

    /**
     * Routes are appended in this order.
     */
    private void registerRoutePages(ArrayList<RoutePage> list) {
        list.add(new RoutePage("splash", SplashActivity.class));
        list.add(new RoutePage("main", MainTabActivity.class));
    }
}
