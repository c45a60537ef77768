/*
 * Wraps an HTTP status code and a response stream, which it can read fully into a String or hand
 * out as it is. NetworkManagerImpl creates it; the stream can be null for some status codes.
 */
package com.sina.weibo.core.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class ResponseImpl implements Response {

    private int code;
    private InputStream inputStream;

    public ResponseImpl(int code, InputStream inputStream) {
        this.code = code;
        this.inputStream = inputStream;
    }

    @Override
    public String string() {
        // Reads to the end of the stream, then decodes with ByteArrayOutputStream.toString(),
        // which uses the platform default charset.
        String content = "";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            content = out.toString();
            out.close();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }

        return content;
    }

    @Override
    public InputStream byteStream() {
        return inputStream;
    }

    @Override
    public boolean isSuccessful() {
        // Any 2xx counts as success: 204 gives true, 302 gives false.
        return code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE;

    }

    // 不声明受检异常的情况下原样抛出IOException
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original IOException is rethrown unchanged;
        // the RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) throwable;
    }
}
