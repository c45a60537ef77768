/*
 * Loads the users who liked one media item, page by page, and appends each page of
 * FriendLikeItemData to the adapter manager in the order the server sends it. Every request
 * carries the media id and since id fixed at construction, plus a cursor that a refresh resets to
 * zero. Extracting a page stores the response's next cursor in the presenter, and hasMore checks
 * that field, so each response decides whether loadNextPage goes on.
 */
package com.weibo.planetvideo.friends;

import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.api.TransformedListTarget;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.feed.model.FriendLikeListData;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

import java.util.ArrayList;

public class FriendLikeListPresenter implements LifeCycleListener {
    /**
     * Zero asks for the first page; otherwise it holds the next cursor from the last response.
     */
    private long cursor = 0L;
    private int pageSize = 10;
    private PullToRefreshRecyclerView recyclerView;
    private long mediaId;
    private String sinceId;
    private DefaultAdapterManager adapter;

    public FriendLikeListPresenter(PullToRefreshRecyclerView recyclerView, long mediaId, String sinceId, DefaultAdapterManager adapter) {
        this.recyclerView = recyclerView;
        this.mediaId = mediaId;
        this.sinceId = sinceId;
        this.adapter = adapter;
    }

    @Override
    public void refresh() {
        load(true);
    }

    @Override
    public void loadNextPage() {
        load(false);
    }

    private void load(boolean isFirst) {
        if (isFirst) {
            cursor = 0;
        }
        // mediaId and sinceId stay the same for every page; only the cursor changes between calls.
        ApiRequests.getFriendLikeList(new DefaultStatisticsContext(AppCore.getInstance().getContextProvider()), cursor, mediaId, sinceId, new TransformedListTarget<FriendLikeListData, Object>(
                adapter, recyclerView, isFirst
        ) {
            @Override
            public void render(Object data) {
                appendItems((ArrayList<FriendLikeListData.FriendLikeItemData>) data);
            }

            @Override
            public Object convert(FriendLikeListData data) {
                return extractList(data);
            }

            public ArrayList<FriendLikeListData.FriendLikeItemData> extractList(FriendLikeListData data) {
                // Side effect: stores the response's next cursor, which hasMore reads afterwards.
                ArrayList<FriendLikeListData.FriendLikeItemData> userDispatch = data.getFriendLikeList();
                FriendLikeListPresenter.this.cursor = data.getNextCursor();
                return userDispatch;
            }

            // Adds the page in the order it was received; a null or empty page leaves the list
            // untouched.
            public void appendItems(ArrayList<FriendLikeListData.FriendLikeItemData> userDispatches) {
                if (userDispatches == null || userDispatches.isEmpty()) {
                    return;
                }

                AdapterManager.Editor editor = FriendLikeListPresenter.this.adapter.getEditor();
                editor.addAll(userDispatches);
                editor.notifyDataSetChanged();
            }

            @Override
            public boolean hasMore() {
                // Paging stops once the server returns a cursor of 0 or less, for example
                // nextCursor 0 after the final page.
                return FriendLikeListPresenter.this.cursor > 0;
            }
        });
    }

    /**
     * The target reads this field when rendering, so responses that arrive later go to the new
     * manager.
     */
    @Override
    public void setAdapterManager(DefaultAdapterManager adapter) {
        this.adapter = adapter;
    }
}
