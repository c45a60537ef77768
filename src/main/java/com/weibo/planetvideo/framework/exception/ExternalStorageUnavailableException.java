package com.weibo.planetvideo.framework.exception;

/**
 * 外部存储不可用
 */
public class ExternalStorageUnavailableException extends Exception {

    public ExternalStorageUnavailableException(String detailMessage) {
        super(detailMessage);
    }
}
