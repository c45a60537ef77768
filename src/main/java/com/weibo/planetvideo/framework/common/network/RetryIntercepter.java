/*
 * An OkHttp interceptor that sends a request again after an IOException, up to maxRetry + 1 sends
 * in all, and rethrows the last failure.
 */
package com.weibo.planetvideo.framework.common.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request again when it fails with an IOException, at most maxRetry more times.
 */
public class RetryIntercepter implements Interceptor {
    private final int maxRetry;

    public RetryIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        IOException failure = null;
        // With maxRetry 2 the attempts are 0, 1 and 2, so three sends, and with 0 there is one
        // send. A response with an error status is returned, not retried.
        for (int attempt = 0; attempt <= maxRetry; attempt++) {
            try {
                return chain.proceed(request);
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }
}
