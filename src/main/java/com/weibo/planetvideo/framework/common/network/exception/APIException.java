/*
 * Wraps an error reported by the server as an HttpException that can also carry the parsed
 * ErrorMessage. ExceptionHandler builds these both for failed HTTP statuses and for error codes
 * found in a successful body.
 */
package com.weibo.planetvideo.framework.common.network.exception;

import com.weibo.planetvideo.framework.common.network.base.ErrorMessage;

/**
 * 服务端返回的错误码
 */
public class APIException extends HttpException {

    public APIException(final String detailMessage) {
        super(detailMessage);
    }

    public APIException(final int code, final String detailMessage) {
        super(code, detailMessage);
    }

    public APIException(final Throwable throwable) {
        super(throwable);
    }

    /**
     * Stays null unless setErrorMessage is called, because no constructor fills it.
     */
    private ErrorMessage mErrorMessage;

    public ErrorMessage getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(ErrorMessage mErrorMessage) {
        this.mErrorMessage = mErrorMessage;
    }
}
