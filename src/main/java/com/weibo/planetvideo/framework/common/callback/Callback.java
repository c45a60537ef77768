/*
 * Declares callbacks for an operation's start, its result or error, and its finish.
 */
package com.weibo.planetvideo.framework.common.callback;

/**
 * <h1>Callback</h1>
 */

public interface Callback<ResultType> {
    void onStart();

    void onSuccess(ResultType result);

    void onError(Throwable itself);

    void onFinish();
}
