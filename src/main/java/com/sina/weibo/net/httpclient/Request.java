/*
 * Holds an HTTP request: its URL, method, headers, optional body and a caller tag. Builder
 * collects the parts, and build turns its header builder into a Headers object. newBuilder starts
 * a Builder from an existing request, so a variant can be derived without changing the original. A
 * Content-Type header is filled from the body when the caller has not set one.
 */
package com.sina.weibo.net.httpclient;

public final class Request {
    public enum Method {
        GET, POST, PUT, DELETE, HEAD
    }

    private final HttpUrl url;
    private final Method method;
    private final Headers headers;
    private final RequestBody body;
    private final Object tag;

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        // The headers are built from the builder at this point, so later changes to that builder
        // do not reach this request.
        this.headers = builder.headers.build();
        this.body = builder.body;
        this.tag = builder.tag;
    }

    public HttpUrl url() {
        return url;
    }

    public Method method() {
        return method;
    }

    public Headers headers() {
        return headers;
    }

    public String header(String name) {
        return headers.get(name);
    }

    public RequestBody body() {
        return body;
    }

    public Object tag() {
        return tag;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    @Override
    public String toString() {
        return "Request{method=" + method + ", url=" + url + '}';
    }

    public static class Builder {
        HttpUrl url;
        /**
         * A new Builder sends GET with no body unless a method is set.
         */
        Method method = Method.GET;
        Headers.Builder headers;
        RequestBody body;
        Object tag;

        public Builder() {
            headers = new Headers.Builder();
        }

        /**
         * Starts from a new header builder made from the request's headers; url, body and tag are
         * shared with the request.
         */
        Builder(Request request) {
            url = request.url;
            method = request.method;
            headers = request.headers.newBuilder();
            body = request.body;
            tag = request.tag;
        }

        public Builder url(HttpUrl url) {
            if (url == null) throw new NullPointerException("url == null");
            this.url = url;
            return this;
        }

        public Builder url(String url) {
            // Throws IllegalArgumentException for a string that is not an http or https URL with a
            // host.
            return url(HttpUrl.get(url));
        }

        public Builder header(String name, String value) {
            headers.set(name, value);
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        public Builder removeHeader(String name) {
            headers.removeAll(name);
            return this;
        }

        /**
         * Replaces every header collected so far.
         */
        public Builder headers(Headers headers) {
            this.headers = headers.newBuilder();
            return this;
        }

        public Builder get() {
            return method(Method.GET, null);
        }

        public Builder post(RequestBody body) {
            return method(Method.POST, body);
        }

        /**
         * The method and body are not checked against each other; get() passes a null body.
         */
        public Builder method(Method method, RequestBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Request build() {
            if (url == null) throw new IllegalStateException("url == null");
            // Fills in Content-Type only when the body has a type and none has been set, so a
            // header set by the caller takes precedence.
            if (body != null && body.contentType() != null && headers.build().get("Content-Type") == null) {
                headers.set("Content-Type", body.contentType());
            }
            return new Request(this);
        }
    }
}
