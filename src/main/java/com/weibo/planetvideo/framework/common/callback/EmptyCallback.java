/*
 * Implements all four Callback methods as no-ops, letting subclasses override only the hooks they
 * need.
 */
package com.weibo.planetvideo.framework.common.callback;

/**
 * <h1>EmptyCallback</h1>
 */

public class EmptyCallback<ResultType> implements Callback<ResultType> {
    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(ResultType result) {
    }

    @Override
    public void onError(Throwable itself) {
    }

    @Override
    public void onFinish() {

    }
}
