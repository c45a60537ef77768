package com.weibo.planetvideo.framework.common.network.exception;

/**
 * 登录态失效（token 错误码）
 */
public class AuthException extends APIException {

    public AuthException(final int code, final String detailMessage) {
        super(code, detailMessage);
    }
}
