/*
 * Loads attitude messages page by page and renders them into the adapter manager that the owning
 * page attaches to its list. refresh and loadNextPage both go through loadPage, which decides
 * whether paging state is reset and whether results replace or extend the list; the request itself
 * carries only the cursor. The cursor from each response is stored and drives hasMore.
 * setAdapterManager must be called before the first request, since each request passes the adapter
 * manager to its target.
 */
package com.weibo.planetvideo.message.presenter;

import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.api.TransformedListTarget;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.feed.model.feedrecommend.MessageListEntry;
import com.weibo.planetvideo.feed.model.feedrecommend.MessageListItem;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

import java.util.ArrayList;

public class AttitudeMessagePresenter implements LifeCycleListener{

    private final PullToRefreshRecyclerView listView;
    private final StatisticsContext view;
    private DefaultAdapterManager adapter;
    private int page;
    private String maxId;
    /**
     * Zero on a refresh; after a response it holds the cursor that response returned.
     */
    private long cursor;

    public AttitudeMessagePresenter(final PullToRefreshRecyclerView listView,
                                    final StatisticsContext view) {
        this.listView = listView;
        this.view = view;
    }

    @Override
    public void refresh() {
        loadPage(0);
    }

    @Override
    public void loadNextPage() {
        loadPage(1);
    }

    @Override
    public void setAdapterManager(final DefaultAdapterManager adapter) {
        this.adapter = adapter;

    }

    // loadType 1 loads the next page, anything else reloads from the start
    private void loadPage(int loadType) {
        boolean clear = true;
        // Any value other than 1 resets the paging state, so the request goes out with cursor 0.
        if (loadType != 1) {
            page = 1;
            maxId = "";
            cursor = 0;
        }
        if (loadType == 1) {
            clear = false;
        }
        requestMessages(clear);

    }

    private void requestMessages(final boolean clear){
        // Example: refresh sends cursor 0; a response with cursor 42 is stored by convert, so
        // hasMore is true and the next loadNextPage sends 42 and appends; a later response with
        // cursor 0 makes hasMore false.
        ApiRequests.getAttitudeMessages(view, cursor,
                new TransformedListTarget<MessageListEntry, ArrayList<MessageListItem>>(adapter,
                        listView, clear) {

                    @Override
                    public void render(ArrayList<MessageListItem> list) {
                        AdapterManager.Editor editor = AttitudeMessagePresenter.this.adapter.getEditor();
                            // clear is captured per request, so a refresh response replaces the
                            // list while a next-page response is appended after the existing
                            // items.
                            if (clear) {
                                editor.clear();
                            }
                            editor.addAll(list);
                            editor.notifyDataSetChanged();
                    }

                    @Override
                    public boolean hasMore() {
                        return AttitudeMessagePresenter.this.cursor > 0;
                    }

                    @Override
                    public ArrayList<MessageListItem> convert(MessageListEntry entry) {
                        AttitudeMessagePresenter.this.cursor = entry.getCursor();
                        return entry.getMessages();
                    }
                });
    }


}
