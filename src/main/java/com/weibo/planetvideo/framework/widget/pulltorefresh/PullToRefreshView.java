/*
 * Contract for a refreshable list that shows content, error, empty, refresh and load-more states;
 * PullToRefreshRecyclerView implements it.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh;

import androidx.recyclerview.widget.RecyclerView;

public interface PullToRefreshView {
    RecyclerView getRecyclerView();

    void setEmpty();

    void setLoadError();

    void setNormal();

    void startLoadingMore();

    void showNoMoreData();

    void showLoadMoreError();

    void resetLoadMore();

    void stopRefreshing();
}
