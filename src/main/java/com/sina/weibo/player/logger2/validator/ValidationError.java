/*
 * Pairs a numeric error code with a message; describe renders e.g. "Error code: 1001 video_type".
 */
package com.sina.weibo.player.logger2.validator;

public class ValidationError {
    public int code;
    public String message;

    public ValidationError(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    public String describe() {
        return "Error code: " + code + " " + message;
    }
}
