/*
 * Holds the settings every Call reads: two interceptor lists, an event listener, connect and read
 * timeouts in milliseconds, redirect following, an optional SSL socket factory and the factory
 * that opens connections. A built client copies the Builder's lists into unmodifiable lists, and
 * newBuilder copies all settings into a fresh Builder, so a variant can be made without touching
 * the original. Calls come from newCall, and Call.execute places interceptors ahead of
 * networkInterceptors in its chain.
 */
package com.sina.weibo.net.httpclient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

/**
 * Makes calls over HttpURLConnection; holds the timeouts, interceptors and event listener.
 */
public class HttpClient {
    public interface HttpURLConnectionFactory {
        /**
         * Opens the connection for a URL; by default it casts url.url().openConnection() to
         * HttpURLConnection.
         */
        HttpURLConnection openConnection(HttpUrl url) throws IOException;
    }

    private final List<Interceptor> interceptors;
    private final List<Interceptor> networkInterceptors;
    private final EventListener eventListener;
    private final long connectTimeout;
    private final long readTimeout;
    private final boolean followRedirect;
    private final SSLSocketFactory sslSocketFactory;
    private final HttpURLConnectionFactory httpURLConnectionFactory;

    public HttpClient() {
        // A default client has no interceptors, the NONE listener, a 15 s connect and 30 s read
        // timeout, redirects on and no SSL socket factory.
        this(new Builder());
    }

    HttpClient(Builder builder) {
        // Copies are taken so that later edits to the Builder do not reach a built client.
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        this.networkInterceptors = Collections.unmodifiableList(new ArrayList<>(builder.networkInterceptors));
        this.eventListener = builder.eventListener;
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.followRedirect = builder.followRedirect;
        this.sslSocketFactory = builder.sslSocketFactory;
        this.httpURLConnectionFactory = builder.httpURLConnectionFactory;
    }

    public Call newCall(Request request) {
        return new Call(this, request);
    }

    public List<Interceptor> interceptors() {
        return interceptors;
    }

    public List<Interceptor> networkInterceptors() {
        return networkInterceptors;
    }

    public EventListener eventListener() {
        return eventListener;
    }

    /**
     * In milliseconds.
     */
    public long connectTimeout() {
        return connectTimeout;
    }

    /**
     * In milliseconds.
     */
    public long readTimeout() {
        return readTimeout;
    }

    public boolean followRedirect() {
        return followRedirect;
    }

    public SSLSocketFactory sslSocketFactory() {
        return sslSocketFactory;
    }

    public HttpURLConnectionFactory httpURLConnectionFactory() {
        return httpURLConnectionFactory;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        final List<Interceptor> interceptors = new ArrayList<>();
        final List<Interceptor> networkInterceptors = new ArrayList<>();
        EventListener eventListener = EventListener.NONE;
        long connectTimeout = 15_000;
        long readTimeout = 30_000;
        boolean followRedirect = true;
        SSLSocketFactory sslSocketFactory;
        /**
         * If the URL's scheme opens something other than an HttpURLConnection, the cast throws
         * ClassCastException.
         */
        HttpURLConnectionFactory httpURLConnectionFactory = url -> (HttpURLConnection) url.url().openConnection();

        public Builder() {
        }

        /**
         * Lists are copied in, not shared, so editing this builder leaves the source client's
         * lists untouched.
         */
        Builder(HttpClient client) {
            interceptors.addAll(client.interceptors);
            networkInterceptors.addAll(client.networkInterceptors);
            eventListener = client.eventListener;
            connectTimeout = client.connectTimeout;
            readTimeout = client.readTimeout;
            followRedirect = client.followRedirect;
            sslSocketFactory = client.sslSocketFactory;
            httpURLConnectionFactory = client.httpURLConnectionFactory;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder addNetworkInterceptor(Interceptor interceptor) {
            networkInterceptors.add(interceptor);
            return this;
        }

        public Builder eventListener(EventListener eventListener) {
            // A null listener becomes NONE, so Call.execute can call callStart on it without a
            // null check.
            this.eventListener = eventListener == null ? EventListener.NONE : eventListener;
            return this;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            // Stored in milliseconds: 10 SECONDS becomes 10000, and sub-millisecond amounts round
            // down, so 500 MICROSECONDS becomes 0.
            this.connectTimeout = unit.toMillis(timeout);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            this.readTimeout = unit.toMillis(timeout);
            return this;
        }

        public Builder followRedirect(boolean followRedirect) {
            this.followRedirect = followRedirect;
            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public Builder httpURLConnectionFactory(HttpURLConnectionFactory factory) {
            this.httpURLConnectionFactory = factory;
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }
    }
}
