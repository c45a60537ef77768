/*
 * Loads either a hot-ranking list or search results into a pull-to-refresh list, chosen by the
 * channel argument. refresh and loadNextPage both go through loadPage, where mode 0 clears page,
 * keyword, cursor and itemCount before loading, and mode 1 continues from the values the previous
 * response stored. Search responses are rendered through a TransformedListTarget. Ranking
 * responses, and a ranking list supplied in the arguments for the first load, go through
 * appendCards, which updates the adapter and the list's loading state directly. setAdapterManager
 * must be called before any load.
 */
package com.weibo.planetvideo.singleton.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.api.TransformedListTarget;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.feed.model.RankHeaderListModel;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.model.star.CardListWrapper;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.singleton.model.SearchResultTitle;
import com.weibo.planetvideo.system.PlanetApplication;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultListPresenter implements LifeCycleListener {

    private final Bundle args;
    /**
     * Page value sent with search requests; after each search response it holds the page the
     * server returned.
     */
    private long page = 1;
    private String keyword = "";
    private long cursor = 0;
    private PullToRefreshRecyclerView listView;
    /**
     * Count of VideoInfo items appended to the ranking list, sent with the next hot-rank request.
     */
    private int itemCount = 0;
    private StatisticsContext host;
    private DefaultAdapterManager adapter;
    /**
     * True until the first ranking load, which may use a list supplied in the arguments instead of
     * a request.
     */
    private boolean firstLoad;

    public ResultListPresenter(PullToRefreshRecyclerView listView, StatisticsContext host, Bundle args) {
        this.listView = listView;
        this.host = host;
        this.args = args;
        this.firstLoad = true;
    }

    @Override
    public void refresh() {
        loadPage(0);
    }

    private void loadPage(int loadMode) {
        boolean reset = loadMode != 1;
        if (reset) {
            page = 1;
            keyword = "";
            cursor = 0;
            itemCount = 0;
        }
        String channel = args.getString("channel");
        // Channels other than ranking and search_result load nothing.
        if (TextUtils.equals(channel, "ranking")) {
            loadRanking(reset);
        } else if (TextUtils.equals(channel, "search_result")) {
            loadSearch(reset);
        }
    }

    public void loadSearch(final boolean reset) {
        String content = args.getString("content");
        final int scope = args.getInt("type");
        // A new search reports an analytics event with the search text under the key keyword and
        // restarts at page 1.
        if (reset) {
            Map<String, String> argsMap = new HashMap<>();
            argsMap.put("keyword", content);
            UmengUtils.onEvent(PlanetApplication.getApp(), "10019", argsMap);
            page = 1;
        }
        listView.getDefaultViewState().setScene(12);
        ApiRequests.doSearch(host, content, scope, cursor, page, new TransformedListTarget<CardListWrapper, Object>(adapter, listView, reset) {
            @Override
            public void render(Object cards) {
                addCards((List<CardItem>) cards);
            }

            @Override
            public Object convert(CardListWrapper model) {
                return extractCards(model);
            }

            public List<CardItem> extractCards(CardListWrapper data) {
                // Both paging values come from the response, so hasMore and the next request
                // follow the server.
                cursor = data.nextCursor;
                page = data.page;
                return data.data;
            }

            public void addCards(List<CardItem> items) {
                AdapterManager.Editor editor = adapter.getEditor();
                int index = 0;
                for (CardItem card : items) {
                    if (card == null) {
                        continue;
                    }
                    Object item = card.data;
                    if (item instanceof SearchResultTitle) {
                        // index counts only non-null cards, so this is the first real card; its
                        // line is turned off only when the list was empty before this page, and
                        // titles on appended pages keep theirs.
                        if (index == 0) {
                            if (editor.getItems().size() == 0) {
                                ((SearchResultTitle) item).setHasLine(false);
                            }
                        }
                    }
                    index++;
                    editor.add(item);
                }
                editor.notifyDataSetChanged();
            }

            @Override
            public boolean hasMore() {
                // Example: cursor 0 with page 2 still reports more, and paging ends only when both
                // are 0 or below.
                return cursor > 0 || page>0;
            }
        });
    }

    @Override
    public void loadNextPage() {
        loadPage(1);
    }

    @Override
    public void setAdapterManager(DefaultAdapterManager adapter) {
        this.adapter = adapter;
    }

    private void loadRanking(final boolean reset) {
        // firstLoad is cleared even when no wrapper is supplied, so every later load goes to the
        // network path.
        if (firstLoad) {
            firstLoad = false;
            Serializable cardListWrapper = args.getSerializable("video_infos_wrapper");
            if (cardListWrapper != null) {
                appendCards((CardListWrapper) cardListWrapper, reset);
                return;
            }
        }
        // A negative cursor shows a load-more error without sending a request.
        if (cursor < 0) {
            listView.showLoadMoreError();
            return;
        }
        // The cursor and the count of videos already shown are sent as the paging position.
        ApiRequests.getHotRank(host, Long.parseLong(args.getString("cluster_id", "0")), cursor, itemCount, false, new MTarget<RankHeaderListModel>() {

            @Override
            public void onRequestSuccess(RankHeaderListModel model) {
                handleRankData(model);
            }

            public void handleRankData(RankHeaderListModel model) {
                CardListWrapper entry = model.data.videos_object;
                appendCards(entry,reset);
            }

            @Override
            public void onFailure(Exception e) {
                // A failure only sets the list's error state, and the adapter contents stay.
                super.onFailure(e);
                listView.setLoadError();
            }
        });
    }

    private void appendCards(CardListWrapper entry, boolean reset) {
        // A reset clears and redraws the list before the new cards are added.
        if (reset) {
            adapter.getEditor().clear();
            adapter.getEditor().notifyDataSetChanged();
        }
        cursor = entry.nextCursor;
        // An empty page with an empty list shows the empty state and returns before the notify and
        // refresh-stop calls below; an empty page after earlier items just falls through.
        if (entry.data.size() == 0) {
            if (adapter.getEditor().getItems().size() == 0) {
                listView.setEmpty();
                return;
            }
        } else {
            for (CardItem item : entry.data) {
                if (item == null) {
                    continue;
                }
                Object data = item.data;
                if (data instanceof VideoInfo) {
                    // Only VideoInfo items are counted; for example, 10 videos plus 2 other items
                    // add 10 to itemCount.
                    itemCount++;
                }
                adapter.getEditor().add(data);
            }
        }
        // A positive cursor starts loading more.
        if (cursor > 0) {
            listView.startLoadingMore();
        }
        adapter.getEditor().notifyDataSetChanged();
        listView.setNormal();
        listView.stopRefreshing();
    }
}
