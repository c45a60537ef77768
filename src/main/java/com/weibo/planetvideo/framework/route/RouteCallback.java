/*
 * Receives lifecycle notices for a navigation request: start, failure, finish, or being stopped by
 * an interceptor.
 */
package com.weibo.planetvideo.framework.route;

/**
 * 路由请求回调
 */
public interface RouteCallback {

    void onStart(RouteBuilder request);

    void onFailed(RouteBuilder request);

    void onFinish(RouteBuilder request);

    void onIntercepted(RouteBuilder request);
}
