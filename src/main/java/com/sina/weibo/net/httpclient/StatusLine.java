/*
 * Splits an HTTP status line into protocol, numeric code and message, and turns it back into text.
 * For "HTTP/1.1 200 OK", parse gives "HTTP/1.1", 200 and "OK".
 */
package com.sina.weibo.net.httpclient;

import java.net.ProtocolException;

/**
 * A response's first line, like "HTTP/1.1 200 OK".
 */
public final class StatusLine {
    public final String protocol;
    public final int code;
    public final String message;

    public StatusLine(String protocol, int code, String message) {
        this.protocol = protocol;
        this.code = code;
        this.message = message;
    }

    public static StatusLine parse(String statusLine) throws ProtocolException {
        int first = statusLine.indexOf(' ');
        // The line must start with "HTTP/" and have a space after the protocol.
        if (first <= 0 || !statusLine.startsWith("HTTP/")) {
            throw new ProtocolException("Unexpected status line: " + statusLine);
        }
        String protocol = statusLine.substring(0, first);
        int second = statusLine.indexOf(' ', first + 1);
        // With no second space the rest of the line is the code, so "HTTP/1.1 204" gives code 204
        // and an empty message.
        String codeString = second == -1 ? statusLine.substring(first + 1) : statusLine.substring(first + 1, second);
        int code;
        try {
            code = Integer.parseInt(codeString.trim());
        } catch (NumberFormatException e) {
            throw new ProtocolException("Unexpected status line: " + statusLine);
        }
        String message = second == -1 ? "" : statusLine.substring(second + 1);
        return new StatusLine(protocol, code, message);
    }

    @Override
    public String toString() {
        // An empty message is left out together with the space before it.
        return protocol + " " + code + (message.isEmpty() ? "" : " " + message);
    }
}
