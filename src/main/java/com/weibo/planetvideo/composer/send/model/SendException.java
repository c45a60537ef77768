package com.weibo.planetvideo.composer.send.model;

/**
 * 发布失败：an error code (0 when none was given) and the message shown for it.
 */
public class SendException extends Exception {
    private int errorCode;

    public SendException(String message) {
        super(message);
    }

    public SendException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
