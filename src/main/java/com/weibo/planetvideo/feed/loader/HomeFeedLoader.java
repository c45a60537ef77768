/*
 * Loads the home feed for one tab type and writes the results into a shared adapter behind a
 * pull-to-refresh view. refresh resets paging and loads with the clear flag set; loadNextPage
 * loads with the current page, cursor and follow-tab token. loadTab picks one of three requests by
 * tab type, and each has its own parsing and its own rule for whether more data exists. When a
 * request finishes with more data, the LoadFinishListener is told. setAdapterManager must be
 * called before loading, because every request callback writes to the adapter.
 */
package com.weibo.planetvideo.feed.loader;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.api.PullRefreshTarget;
import com.weibo.planetvideo.api.TransformedListTarget;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.feed.model.feedrecommend.FeedRecommendEntry;
import com.weibo.planetvideo.feed.model.feedrecommend.SearchCardInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.model.star.CardListWrapper;
import com.weibo.planetvideo.feed.page.HomePage;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HomeFeedLoader implements LifeCycleListener {

    private StatisticsContext host;
    private HomePage.HomeTabType tabType;
    private PullToRefreshView refreshLayout;
    private DefaultAdapterManager adapter;
    /**
     * Called from a request's onFinish, and only when that request reports more data.
     */
    private final LoadFinishListener listener;
    /**
     * Starts at 1 and grows by one after each rendered recommend or hot response, and after each
     * playlist_series entry on the follow tab; refresh sets it back to 1.
     */
    private long page = 1;
    /**
     * Next cursor from the last response; the hot and follow tabs treat a value above 0 as more
     * data, and only the follow request sends it.
     */
    private long cursor = 0;
    /**
     * Follow-tab token taken from a playlist_series entry's recommendation data and sent with the
     * next follow request; refresh does not reset it.
     */
    private String recomReq = "";

    public HomeFeedLoader(PullToRefreshView refreshLayout, StatisticsContext host, HomePage.HomeTabType tabType, LoadFinishListener listener) {
        this.refreshLayout = refreshLayout;
        this.host = host;
        this.tabType = tabType;
        this.listener = listener;
    }

    @Override
    public void refresh() {
        // Paging is reset first so the first page is requested; true is passed as the target's
        // clear flag, while loadNextPage passes false.
        resetPaging();
        loadTab(true);
    }

    private void resetPaging() {
        this.page = 1;
        this.cursor = 0;
    }

    @Override
    public void loadNextPage() {
        loadTab(false);
    }

    @Override
    public void setAdapterManager(DefaultAdapterManager adapter) {
        this.adapter = adapter;
    }

    private void loadTab(boolean clear) {
        switch (tabType) {
            case RECOMMEND:
                loadRecommend(clear);
                break;
            case HOT:
                loadHot(clear);
                break;
            case FOLLOW:
                loadFollow(clear);
                break;
            // A tab type without a case sends no request, so no callback or listener call happens.
            default:
                break;
        }
    }

    private void loadRecommend(boolean clear) {
        ApiRequests.getHomeRecommend(host, page, new TransformedListTarget<CardListWrapper, List<VideoInfo>>(adapter, refreshLayout, clear) {
            @Override
            public void render(List<VideoInfo> data) {
                renderVideos(data);
            }

            @Override
            public List<VideoInfo> convert(CardListWrapper data) {
                return toVideoList(data);
            }

            public List<VideoInfo> toVideoList(CardListWrapper cardListWrapper) {
                cursor = cardListWrapper.nextCursor;
                // 推荐接口中包含视频卡片和搜索卡片
                ArrayList<VideoInfo> videoList = new ArrayList<>();
                // Null items are skipped, SearchCardInfo data goes straight into the adapter here,
                // VideoInfo data is returned for render to add, and any other data type is
                // dropped.
                for (CardItem cardItem : cardListWrapper.data) {
                    if (cardItem == null) {
                        continue;
                    } else if (cardItem.data instanceof VideoInfo) {
                        videoList.add((VideoInfo) cardItem.data);
                    } else if (cardItem.data instanceof SearchCardInfo) {
                        adapter.getEditor().add(cardItem.data);
                    }
                }
                return videoList;
            }

            public void renderVideos(List<VideoInfo> videos) {
                // page advances once per rendered response, however many videos it held.
                page += 1;
                AdapterManager.Editor editor = adapter.getEditor();
                for (VideoInfo videoInfo : videos) {
                    if (videoInfo == null) {
                        continue;
                    }
                    adapter.getEditor().add(videoInfo);
                }
                editor.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (hasMore()) {
                    listener.onLoadFinish();
                }
            }

            @Override
            public boolean hasMore() {
                // The recommend tab always reports more data, so the listener is told after every
                // finished request.
                return true;
            }
        });
    }

    private void loadHot(boolean clear) {
        ApiRequests.getHomeHot(host, page, new TransformedListTarget<CardListWrapper, List<CardItem>>(adapter, refreshLayout, clear) {
            @Override
            public void render(List<CardItem> data) {
                renderCards(data);
            }

            @Override
            public List<CardItem> convert(CardListWrapper data) {
                return toCardItems(data);
            }

            public List<CardItem> toCardItems(CardListWrapper cardListWrapper) {
                cursor = cardListWrapper.nextCursor;
                // The list is returned as is; null items and items without data are filtered out
                // in renderCards.
                return cardListWrapper.data;
            }

            public void renderCards(List<CardItem> cards) {
                page += 1;
                AdapterManager.Editor editor = adapter.getEditor();
                for (CardItem cardItem : cards) {
                    if (cardItem != null && cardItem.data != null) {
                        adapter.getEditor().add(cardItem.data);
                    }
                }
                editor.notifyDataSetChanged();
            }

            @Override
            public boolean hasMore() {
                // Paging continues only while the server returns a positive next cursor; a cursor
                // of 0 ends it.
                return cursor > 0;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (hasMore()) {
                    listener.onLoadFinish();
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                e.printStackTrace();
            }
        });
    }

    private void loadFollow(boolean clear) {
        // This is the only request that sends recomReq and cursor along with the page.
        ApiRequests.getAttentionHome(host, false, page, recomReq, cursor, new PullRefreshTarget<ArrayList<Object>>(adapter, refreshLayout, clear) {
            // Cache id from the latest playlist_series entry; a positive value keeps hasMore true
            // even when cursor is 0. It belongs to this target, so it starts at 0 for each
            // request.
            private int cacheId;

            @Override
            public void onData(ArrayList<Object> result) {
                renderEntries(result);
            }

            @Override
            protected ArrayList<Object> getResponse(JsonObject root, Type type, Gson gson) {
                return parseEntries(root, type, gson);
            }

            // Turns the response's result array into a mixed list of FeedRecommendEntry and
            // SearchCardInfo objects. For a video_timeline entry the data array is edited in place
            // first: search cards are parsed out and added to the list ahead of the entry, other
            // non-video items are removed, and only video items remain in the entry Gson then
            // builds.
            protected ArrayList<Object> parseEntries(JsonObject root, Type type, Gson gson) {
                ArrayList<Object> feedItems = new ArrayList<>();
                JsonElement searchEntryArray = root.get("result");
                // A result that is not an array gives an empty list; a missing result key leaves
                // null here.
                if (!searchEntryArray.isJsonArray()) {
                    return feedItems;
                }

                for (JsonElement searchEntryElem : searchEntryArray.getAsJsonArray()) {
                    if (!searchEntryElem.isJsonObject()) {
                        continue;
                    }

                    JsonElement searchEntryType = searchEntryElem.getAsJsonObject().get("type");
                    if (searchEntryType == null) {
                        continue;
                    }

                    if ("video_timeline".equals(searchEntryType.getAsString())) {
                        JsonElement searchEntryDataArray = searchEntryElem.getAsJsonObject().get("data");
                        // A video_timeline entry whose data is not an array ends parsing and
                        // returns only what was collected so far, dropping any later entries.
                        if (!searchEntryDataArray.isJsonArray()) {
                            return feedItems;
                        }

                        JsonArray dataArray = searchEntryDataArray.getAsJsonArray();
                        // 只在保留元素时前移下标，删除后下一个元素会落到当前位置
                        for (int i = 0; i < dataArray.size(); ) {
                            JsonElement dataElem = dataArray.get(i);
                            JsonObject itemObj = dataElem.getAsJsonObject();
                            // Each data item must be an object with a type field, or
                            // getAsJsonObject or getAsString throws.
                            String itemType = itemObj.get("type").getAsString();

                            // Example with types video, cardlist_search_card, other, video: i=0
                            // keeps the video and moves to 1; the search card at 1 is parsed and
                            // removed; the other item, now at 1, is removed; the last video, now
                            // at 1, is kept, leaving two videos.
                            if ("cardlist_search_card".equals(itemType)) {
                                feedItems.add(gson.fromJson(itemObj.get("data"), SearchCardInfo.class));
                                dataArray.remove(i);
                            } else if (!"video".equals(itemType)) {
                                dataArray.remove(i);
                            } else {
                                i += 1;
                            }
                        }
                    }
                    // Every object entry with a type becomes a FeedRecommendEntry, including a
                    // video_timeline entry after its data array was filtered.
                    FeedRecommendEntry searchEntry = gson.fromJson(searchEntryElem, FeedRecommendEntry.class);
                    feedItems.add(searchEntry);
                }
                return feedItems;
            }

            // Walks the parsed list in order: a playlist_series entry updates recomReq and
            // cacheId, advances page and adds its title only on a clearing load; a video_timeline
            // entry updates the cursor; a user_series entry always adds its title. Every entry
            // then adds its recommendation item list, and search cards are added as they are.
            public void renderEntries(ArrayList<Object> feedItems) {
                AdapterManager.Editor editor = adapter.getEditor();
                for (Object obj : feedItems) {
                    if (obj instanceof FeedRecommendEntry) {
                        FeedRecommendEntry entry = (FeedRecommendEntry) obj;
                        if (TextUtils.equals(entry.getType(), "playlist_series")) {
                            if (entry.getRecomTransData() != null) {
                                recomReq = entry.getRecomTransData().getRecomReq();
                                cacheId = entry.getRecomTransData().getCacheid();
                            }
                            page += 1;
                            // clear is the loadFollow argument captured by this target, so the
                            // title is added only on a load started from refresh.
                            if (clear) {
                                editor.add((entry.getTitle()));
                            }
                        } else if (TextUtils.equals(entry.getType(), "video_timeline")) {
                            cursor = entry.getNextCursor();
                        } else if (TextUtils.equals(entry.getType(), "user_series")) {
                            editor.add((entry.getTitle()));
                        }
                        editor.addAll(entry.getRecom_item_list());
                    } else if (obj instanceof SearchCardInfo) {
                        editor.add(obj);
                    }
                }
                editor.notifyDataSetChanged();
            }

            @Override
            public boolean hasMore() {
                // Paging continues while either the cursor or the cache id is positive.
                return cursor > 0 || cacheId > 0;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (hasMore()) {
                    listener.onLoadFinish();
                }
            }
        });
    }

    /**
     * Implemented by the owner to learn that a tab load finished with more data available.
     */
    public interface LoadFinishListener {
        void onLoadFinish();
    }
}
