package com.sina.wbs.common.exception;

/**
 * A server response that cannot be read.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }
}
