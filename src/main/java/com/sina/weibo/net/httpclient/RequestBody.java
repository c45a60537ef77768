/*
 * Abstract request body that writes itself to an output stream, with factories for strings, byte
 * arrays and file ranges. Strings are encoded as UTF-8 first. Each factory body reports a fixed
 * length and can be written more than once, because writeTo writes its source afresh every time.
 */
package com.sina.weibo.net.httpclient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public abstract class RequestBody {
    public abstract String contentType();

    /**
     * -1 when not known.
     */
    public long contentLength() throws IOException {
        return -1;
    }

    public abstract void writeTo(OutputStream out) throws IOException;

    public static RequestBody create(final String contentType, String content) {
        return create(contentType, content.getBytes(StandardCharsets.UTF_8));
    }

    public static RequestBody create(final String contentType, final byte[] content) {
        return new RequestBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return content.length;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write(content);
            }
        };
    }

    public static RequestBody create(String contentType, File file) {
        // The file's length is read once, here; the body then sends that many bytes starting at
        // offset 0.
        return create(contentType, file, 0, file.length());
    }

    /**
     * The byte range [offset, offset + length) of the file.
     */
    public static RequestBody create(final String contentType, final File file, final long offset, final long length) {
        return new RequestBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return length;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                // A new range stream is opened on each call, and try-with-resources closes it even
                // when writing fails.
                try (InputStream in = new FileRangeInputStream(file, offset, length)) {
                    // Copies in 8192-byte chunks until the range stream reports its end.
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        };
    }
}
