/*
 * Helpers that read a response's Content-Length header and decide whether a response carries a
 * body.
 */
package com.sina.weibo.net.httpclient;

import java.net.HttpURLConnection;

final class Utils {
    private Utils() {
    }

    /**
     * The Content-Length header, or -1 when absent or unreadable.
     */
    static long contentLength(Response response) {
        String s = response.header("Content-Length");
        if (s == null) return -1;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static boolean hasBody(Response response) {
        if (response.request() != null && response.request().method() == Request.Method.HEAD) {
            return false;
        }
        int code = response.code();
        // Apart from HEAD, any code outside 1xx other than 204 and 304 has a body, so 200 gives
        // true at once.
        if ((code < 100 || code >= 200) && code != HttpURLConnection.HTTP_NO_CONTENT && code != HttpURLConnection.HTTP_NOT_MODIFIED) {
            return true;
        }
        // For 1xx, 204 and 304, a body is assumed only if Content-Length parses or
        // Transfer-Encoding is chunked.
        return contentLength(response) != -1 || "chunked".equalsIgnoreCase(response.header("Transfer-Encoding"));
    }
}
