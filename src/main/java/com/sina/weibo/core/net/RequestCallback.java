package com.sina.weibo.core.net;

/**
 * Hears the result of an asynchronous request.
 */
public interface RequestCallback<T> {
    void onSuccess(T result);

    void onError(Throwable error);
}
