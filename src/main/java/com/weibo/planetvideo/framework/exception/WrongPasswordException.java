package com.weibo.planetvideo.framework.exception;

import com.weibo.planetvideo.framework.common.network.exception.APIException;

/**
 * 密码错误
 */
public class WrongPasswordException extends APIException {

    public WrongPasswordException(String detailMessage) {
        super(detailMessage);
    }
}
