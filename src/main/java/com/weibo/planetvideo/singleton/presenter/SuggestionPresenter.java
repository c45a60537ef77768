/*
 * Fetches search suggestions for a query and adds them to the list through a target created with
 * reset set. Suggestion items are shown paired with the query string and user results are wrapped
 * with it, so each row carries the text that produced it; other card types are skipped.
 */
package com.weibo.planetvideo.singleton.presenter;

import android.util.Pair;

import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.api.PullRefreshTarget;
import com.weibo.planetvideo.feed.model.SearchSuggestUser;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.star.CardListWrapper;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.Target;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.singleton.model.SuggestionItem;

import java.util.List;

public class SuggestionPresenter {

    private final StatisticsContext host;
    private final PullToRefreshRecyclerView listView;
    private final DefaultAdapterManager adapter;
    private int pageIndex = 1;

    public SuggestionPresenter(StatisticsContext host,
                               PullToRefreshRecyclerView listView,
                               DefaultAdapterManager adapter) {
        this.host = host;
        this.listView = listView;
        this.adapter = adapter;
    }

    public void search(final String query) {
        ApiRequests.getSearchSuggestions(host, query, (Target) new PullRefreshTarget<CardListWrapper>(adapter, listView, true) {
            @Override
            public void onData(CardListWrapper model) {
                bindSuggestions(model);
            }

            public void bindSuggestions(CardListWrapper model) {
                AdapterManager.Editor editor = adapter.getEditor();
                List<CardItem> items = model.data;
                for (CardItem item : items) {
                    // Null cards and cards without data are skipped.
                    Object data = item == null ? null : item.data;
                    if (data != null) {
                        if (data instanceof SuggestionItem) {
                            // The raw Pair holds the suggestion first and the query second.
                            adapter.getEditor().add(new Pair(data, query));
                        } else if (data instanceof UserInfo) {
                            UserInfo user = (UserInfo) data;
                            adapter.getEditor().add(new SearchSuggestUser(user, query));
                        }
                    }
                }
                editor.notifyDataSetChanged();
            }

            @Override
            public boolean hasMore() {
                // Both hasMore and isLoadAll return false for suggestions, so no further page is
                // requested.
                return false;
            }

            @Override
            public boolean isLoadAll() {
                return false;
            }
        });
    }

}
