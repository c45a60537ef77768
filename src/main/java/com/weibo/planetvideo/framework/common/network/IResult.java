/*
 * Callback that receives either a result or the throwable that prevented one.
 */
package com.weibo.planetvideo.framework.common.network;

public interface IResult<T> {
    void onResponse(T result);

    void onFailure(Throwable throwable);
}
