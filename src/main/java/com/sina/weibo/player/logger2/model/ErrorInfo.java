/*
 * Holds an error as a numeric code, taken from the type argument, and a message.
 */
package com.sina.weibo.player.logger2.model;

public class ErrorInfo {
    public int code;
    public String message;

    public ErrorInfo(int type, String msg) {
        this.code = type;
        this.message = msg;
    }
}
