package com.weibo.planetvideo.framework.widget;

/**
 * One listener for both pull-to-refresh and load-more.
 */
public interface RefreshListener extends OnRefreshListener, LoadMoreListener {
}
