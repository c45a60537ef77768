/*
 * Holds a received HTTP response: the request that produced it, protocol, status code, message,
 * headers and body. Builder gathers the values, and build requires a code of zero or more. Closing
 * a response closes its body. newBuilder shares that same body with the derived response.
 */
package com.sina.weibo.net.httpclient;

import java.io.Closeable;
import java.io.IOException;

public final class Response implements Closeable {
    private final Request request;
    private final String protocol;
    private final int code;
    private final String message;
    private final Headers headers;
    private final ResponseBody body;

    private Response(Builder builder) {
        this.request = builder.request;
        this.protocol = builder.protocol;
        this.code = builder.code;
        this.message = builder.message;
        // Headers and body are kept by reference, not copied.
        this.headers = builder.headers;
        this.body = builder.body;
    }

    public Request request() {
        return request;
    }

    public String protocol() {
        return protocol;
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        // Only 2xx codes count, so a 204 is successful while a 304 or 101 is not.
        return code >= 200 && code < 300;
    }

    public String message() {
        return message;
    }

    public Headers headers() {
        return headers;
    }

    public String header(String name) {
        return headers.get(name);
    }

    public ResponseBody body() {
        return body;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public void close() throws IOException {
        // A response without a body has nothing to close.
        if (body != null) {
            body.close();
        }
    }

    @Override
    public String toString() {
        return "Response{protocol=" + protocol + ", code=" + code + ", message=" + message + ", url=" + (request == null ? null : request.url()) + '}';
    }

    public static class Builder {
        Request request;
        String protocol;
        /**
         * -1 marks the code as unset, so build fails until code is called.
         */
        int code = -1;
        String message;
        /**
         * Defaults to an empty Headers object, so header lookups work when none were set.
         */
        Headers headers = new Headers.Builder().build();
        ResponseBody body;

        public Builder() {
        }

        Builder(Response response) {
            request = response.request;
            protocol = response.protocol;
            code = response.code;
            message = response.message;
            headers = response.headers;
            // The body is shared, so closing either response closes it for both.
            body = response.body;
        }

        public Builder request(Request request) {
            this.request = request;
            return this;
        }

        public Builder protocol(String protocol) {
            this.protocol = protocol;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder headers(Headers headers) {
            this.headers = headers;
            return this;
        }

        public Builder body(ResponseBody body) {
            this.body = body;
            return this;
        }

        public Response build() {
            if (code < 0) throw new IllegalStateException("code < 0: " + code);
            return new Response(this);
        }
    }
}
