package com.sina.weibo.player.logger2.model;

/**
 * How refreshing an expired signed URL went: "success" or "fail", the expired URL and, on
 * failure, the request's error.
 */
public class AntiLeechInfo {
    public String status;
    public String expiredUrl;
    public int errorCode;
    public String errorMessage;
}
