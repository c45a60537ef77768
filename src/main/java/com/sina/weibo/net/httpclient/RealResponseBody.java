/*
 * A ResponseBody that returns the content type, length and stream it was built with. byteStream
 * hands back the same stream on each call, so once bytes() has read it to the end, the body cannot
 * be read again.
 */
package com.sina.weibo.net.httpclient;

import java.io.InputStream;

public final class RealResponseBody extends ResponseBody {
    private final String contentType;
    private final long contentLength;
    private final InputStream in;

    public RealResponseBody(String contentType, long contentLength, InputStream in) {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.in = in;
    }

    @Override
    public String contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public InputStream byteStream() {
        return in;
    }
}
