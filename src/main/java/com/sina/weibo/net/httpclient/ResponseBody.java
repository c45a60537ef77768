/*
 * Abstract response body exposed as a stream, with helpers that read it all into memory. bytes
 * drains byteStream into a byte array and closes it. string decodes those bytes as UTF-8 whatever
 * the content type says, and close closes the stream.
 */
package com.sina.weibo.net.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public abstract class ResponseBody implements Closeable {
    public abstract String contentType();

    public abstract long contentLength();

    public abstract InputStream byteStream();

    public final byte[] bytes() throws IOException {
        // The stream is closed after reading, so a body whose byteStream returns one fixed stream
        // can be read this way only once.
        try (InputStream in = byteStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public final String string() throws IOException {
        return new String(bytes(), StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        byteStream().close();
    }
}
