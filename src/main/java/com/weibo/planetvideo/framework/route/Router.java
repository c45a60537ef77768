/*
 * Entry point for navigation: a lazily created singleton whose build overloads each return a new
 * RouteRequest started from a path, a uri, or a ready Intent. Every call yields a separate
 * request, so settings on one do not affect another.
 */
package com.weibo.planetvideo.framework.route;

import android.content.Intent;
import android.net.Uri;

public class Router {

    private static Router instance;

    public static synchronized Router getInstance() {
        if (instance == null) {
            instance = new Router();
        }

        return instance;
    }

    public RouteBuilder build(String path) {
        RouteRequest request = new RouteRequest();
        request.setPath(path);

        return request;
    }

    public RouteBuilder build(Uri uri) {
        RouteRequest request = new RouteRequest();
        request.setUri(uri);

        return request;
    }

    public RouteBuilder build(Intent intent) {
        RouteRequest request = new RouteRequest();
        request.setIntent(intent);

        return request;
    }

}
