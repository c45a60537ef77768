package com.weibo.planetvideo.framework.widget;

/**
 * Called when a list reaches its end and more items should be loaded, or when the user taps the
 * load-more error to try again.
 */
public interface LoadMoreListener {
    void onLoadMore();

    void onRetryLoadMore();
}
