package com.weibo.planetvideo.framework.exception;

/**
 * 数据解析错误
 */
public class ParseException extends Exception {

    public ParseException(String detailMessage) {
        super(detailMessage);
    }

    public ParseException(Throwable throwable) {
        super(throwable);
    }
}
