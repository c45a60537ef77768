package com.weibo.planetvideo.framework.exception;

/**
 * 存储空间不足
 */
public class NoFreeSpaceException extends Exception {

    public NoFreeSpaceException(String detailMessage) {
        super(detailMessage);
    }
}
