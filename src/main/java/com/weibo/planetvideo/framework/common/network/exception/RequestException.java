/*
 * An HttpException subtype with no state of its own that only forwards a message, a code with a
 * message, or a cause to its parent.
 */
package com.weibo.planetvideo.framework.common.network.exception;

/**
 * 请求解析数据错误
 */
public class RequestException extends HttpException {

    public RequestException(final String detailMessage) {
        super(detailMessage);
    }

    public RequestException(final int code, final String detailMessage) {
        super(code, detailMessage);
    }

    public RequestException(final Throwable throwable) {
        super(throwable);
    }

}
