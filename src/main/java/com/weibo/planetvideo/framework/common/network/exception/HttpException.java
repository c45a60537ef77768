package com.weibo.planetvideo.framework.common.network.exception;

/**
 * 网络请求错误，带错误码
 */
public class HttpException extends Exception {
    private int code;

    public HttpException(final String detailMessage) {
        super(detailMessage);
    }

    public HttpException(final int code, final String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public HttpException(final Throwable throwable) {
        super(throwable);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
