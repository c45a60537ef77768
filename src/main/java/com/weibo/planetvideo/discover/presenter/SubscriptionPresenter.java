/*
 * Loads the user's subscribed channels once into a pull-to-refresh list, with no paging. refresh
 * calls getMySubscribeChannels through a PullRefreshTarget whose hasMore is always false. A
 * non-empty result is shown as a hint row followed by the converted cards; an empty one marks the
 * list empty and stops the refresh indicator. setAdapterManager must be called before refresh.
 */
package com.weibo.planetvideo.discover.presenter;

import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.api.PullRefreshTarget;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.feed.model.star.CardItemConversion;
import com.weibo.planetvideo.feed.model.star.CardListWrapper;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

public class SubscriptionPresenter implements LifeCycleListener {


    private PullToRefreshRecyclerView recyclerView;
    private DefaultAdapterManager adapter;
    private StatisticsContext loader;

    public SubscriptionPresenter(PullToRefreshRecyclerView recyclerView, StatisticsContext loader) {
        this.recyclerView = recyclerView;
        this.loader = loader;
    }

    @Override
    public void refresh() {
        loadPage(true);
    }

    /**
     * Left empty because the whole subscription list comes from a single request and hasMore is
     * false.
     */
    @Override
    public void loadNextPage() {
    }

    @Override
    public void setAdapterManager(DefaultAdapterManager adapter) {
        this.adapter = adapter;
    }

    /**
     * Public unlike the other presenters' loaders; isPullToRefresh goes straight to
     * PullRefreshTarget.
     */
    public void loadPage(final boolean isPullToRefresh) {
        ApiRequests.getMySubscribeChannels(loader, new PullRefreshTarget<CardListWrapper>(adapter, recyclerView, isPullToRefresh) {
            @Override
            public void onData(final CardListWrapper data) {
                handleWrapper(data);
            }

            // Fixed false keeps the list from asking for further pages.
            @Override
            public boolean hasMore() {
                return false;
            }

            public void handleWrapper(final CardListWrapper wrapper) {
                AdapterManager.Editor editor = SubscriptionPresenter.this.adapter.getEditor();

                // An empty or null card list falls through to the empty-state branch instead of
                // adding the hint.
                if (wrapper.data != null && wrapper.data.size() > 0) {
                    // The plain string marker goes in as the first adapter row, ahead of every
                    // channel card.
                    editor.add("my_subscription_hint");

                    for (CardItem item : wrapper.data) {
                        // Cards that CardItemConversion.convert maps to null are skipped, so the
                        // row count can be lower than the card count.
                        Object converted = CardItemConversion.convert(item);
                        if (converted != null)
                            SubscriptionPresenter.this.adapter.getEditor().add(converted);
                    }

                    editor.notifyDataSetChanged();
                } else {
                    //隐藏加载view
                    SubscriptionPresenter.this.recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // refreshView is the field inherited from PullRefreshTarget; the work
                            // is posted to the RecyclerView's message queue rather than run inside
                            // the callback.
                            refreshView.setEmpty();
                            refreshView.stopRefreshing();
                        }
                    });
                }
            }
        });
    }
}
