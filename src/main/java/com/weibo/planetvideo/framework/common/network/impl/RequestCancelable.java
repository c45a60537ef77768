package com.weibo.planetvideo.framework.common.network.impl;

/**
 * Cancellation contract for a request: cancelRequest cancels, isCancelRequest queries the state.
 */
public interface RequestCancelable {
    void cancelRequest();
    boolean isCancelRequest();
}
