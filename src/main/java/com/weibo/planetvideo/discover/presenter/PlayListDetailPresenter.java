/*
 * Drives cursor-based loading of one playlist into a pull-to-refresh list. refresh resets the
 * cursor to 0 and loads, and loadNextPage loads from the stored cursor; both call
 * ApiRequests.getPlaylistProfile. Each response appends its items, may replace the page title, and
 * stores the server's next cursor, which also decides whether more pages exist. setAdapterManager
 * must run before any load.
 */
package com.weibo.planetvideo.discover.presenter;

import android.text.TextUtils;

import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.api.PullRefreshTarget;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.discover.model.PlayListDetailWrapper;
import com.weibo.planetvideo.discover.page.BaseListPage;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

public class PlayListDetailPresenter implements LifeCycleListener {

    private PullToRefreshRecyclerView recyclerView;
    /**
     * Cursor sent with the next request; 0 means the first page.
     */
    private long cursor;
    private DefaultAdapterManager adapter;
    private long playlistId;
    private BaseListPage titleHost;
    private StatisticsContext loader;

    public PlayListDetailPresenter(PullToRefreshRecyclerView recyclerView, StatisticsContext loader, BaseListPage titleHost, long playlistId) {
        this.recyclerView = recyclerView;
        this.loader = loader;
        this.playlistId = playlistId;
        this.titleHost = titleHost;
    }

    /**
     * Resetting before loading makes a pull-to-refresh start again from the first page.
     */
    @Override
    public void refresh() {
        resetCursor();
        loadPage(true);
    }

    @Override
    public void loadNextPage() {
        loadPage(false);
    }

    private void resetCursor() {
        this.cursor = 0;
    }

    @Override
    public void setAdapterManager(DefaultAdapterManager adapter) {
        this.adapter = adapter;
    }

    private void loadPage(final boolean isPullToRefresh) {
        ApiRequests.getPlaylistProfile(loader, playlistId, cursor, new PullRefreshTarget<PlayListDetailWrapper>(adapter, recyclerView, isPullToRefresh) {
            @Override
            public void onData(final PlayListDetailWrapper data) {
                handleWrapper(data);
            }

            public void handleWrapper(final PlayListDetailWrapper wrapper) {
                // A null wrapper or item list returns early, so the cursor keeps its old value and
                // a later loadNextPage repeats the same request.
                if (wrapper == null || wrapper.data == null)
                    return;
                // The cursor is taken from the response even before items are added: next_cursor
                // 120 makes the next request use 120, while 0 or less ends paging.
                PlayListDetailPresenter.this.cursor = wrapper.next_cursor;
                // Every non-empty playlist_name replaces the current title, so a later page can
                // change it.
                if (!TextUtils.isEmpty(wrapper.playlist_name)) {
                    PlayListDetailPresenter.this.titleHost.setTitle(wrapper.playlist_name);
                }
                if (wrapper.data != null) {
                    PlayListDetailPresenter.this.adapter.getEditor()
                            .addAll(wrapper.data)
                            .notifyDataSetChanged();
                }

            }

            // A positive cursor means more data; a next_cursor of 0 or any negative value stops
            // further loads.
            @Override
            public boolean hasMore() {
                return PlayListDetailPresenter.this.cursor > 0;
            }
        });
    }
}
