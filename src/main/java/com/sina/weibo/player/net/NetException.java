/*
 * Wraps a failed SDK request as a checked exception that carries one integer code. The code is
 * either given directly or taken from the cause, so callers can branch on the int alone.
 */
package com.sina.weibo.player.net;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

/**
 * A failed SDK request: its error code (a server code, 8012 for a timeout, -1 when unknown) and
 * message.
 */
public class NetException extends Exception {

    public final int errorCode;
    public final String errorMessage;

    public NetException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public NetException(String errorMessage, Throwable cause) {
        super(errorMessage, cause);
        this.errorCode = translateErrorCode(cause);
        this.errorMessage = errorMessage;
    }

    /**
     * Keeps the code of a nested NetException and maps both timeout types to 8012. Anything else
     * gives -1, including null, because instanceof is false for null.
     */
    public static int translateErrorCode(Throwable e) {
        if (e instanceof NetException) {
            return ((NetException) e).errorCode;
        }
        if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
            return 8012;
        }
        return -1;
    }
}
