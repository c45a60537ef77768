/*
 * Loads the blocked-friends list page by page with a cursor and hands each page of UserInfo items
 * to the shared adapter manager. refresh and loadNextPage both go through load, which differs only
 * in whether the cursor is first reset to zero. The response target stores the next cursor while
 * extracting the list, and hasMore then reads that same field, so the cursor from the latest
 * response decides whether another page is requested.
 */
package com.weibo.planetvideo.friends;

import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.api.TransformedListTarget;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.feed.model.FriendBlockListData;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

import java.util.ArrayList;
import java.util.Collections;

public class BlockFriendsPresenter implements LifeCycleListener {
    /**
     * Paging position sent with every request; zero means start from the first page, and each
     * response overwrites it with its next cursor.
     */
    private long cursor = 0L;
    private int pageSize = 10;
    private PullToRefreshRecyclerView recyclerView;
    private DefaultAdapterManager adapter;

    public BlockFriendsPresenter(PullToRefreshRecyclerView recyclerView, DefaultAdapterManager adapter) {
        this.recyclerView = recyclerView;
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

    /**
     * isFirst is also passed to the target, so a refresh both restarts the cursor and tells the
     * target it is loading the first page.
     */
    private void load(boolean isFirst) {
        if (isFirst) {
            cursor = 0;
        }
        ApiRequests.getFriendLikeBlockList(new DefaultStatisticsContext(AppCore.getInstance().getContextProvider()), cursor, new TransformedListTarget<FriendBlockListData, Object>(
                adapter, recyclerView, isFirst
        ) {
            @Override
            public void render(Object data) {
                prependItems((ArrayList<UserInfo>) data);
            }

            @Override
            public Object convert(FriendBlockListData data) {
                return extractList(data);
            }

            // Side effect: advances the presenter's cursor, so it must run on each response before
            // hasMore is asked.
            public ArrayList<UserInfo> extractList(FriendBlockListData data) {
                ArrayList<UserInfo> userDispatch = data.getFriendBlockList();
                BlockFriendsPresenter.this.cursor = data.getNextCursor();
                return userDispatch;
            }

            public void prependItems(ArrayList<UserInfo> userDispatches) {
                if (userDispatches == null || userDispatches.isEmpty()) {
                    return;
                }

                // Reverses the page in place before adding it, so a page [A, B, C] lands in the
                // adapter as C, B, A; a null or empty page adds nothing.
                Collections.reverse(userDispatches);
                AdapterManager.Editor editor = BlockFriendsPresenter.this.adapter.getEditor();
                editor.addAll(userDispatches);
                editor.notifyDataSetChanged();
            }

            @Override
            public boolean hasMore() {
                // A next cursor of 0 or less ends paging; for example, a response with nextCursor
                // 0 stops further pages from being requested.
                return BlockFriendsPresenter.this.cursor > 0;
            }
        });
    }

    /**
     * The target reads this field when rendering, so responses that arrive later add their items
     * through the new manager.
     */
    @Override
    public void setAdapterManager(DefaultAdapterManager adapter) {
        this.adapter = adapter;
    }
}
