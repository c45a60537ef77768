/*
 * An HttpException subtype with no state of its own, which IRequestIntercept.doAction declares as
 * the failure it may throw.
 */
package com.weibo.planetvideo.framework.common.network.exception;

/**
 * 拦截器错误
 */
public class InterceptExpection extends HttpException {
    public InterceptExpection(int code, String detailMessage) {
        super(code, detailMessage);
    }

    public InterceptExpection(String detailMessage) {
        super(detailMessage);
    }

    public InterceptExpection(Throwable throwable) {
        super(throwable);
    }
}
