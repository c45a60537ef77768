package com.weibo.planetvideo.message.presenter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.api.TransformedListTarget;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.feed.model.feedrecommend.MessageListEntry;
import com.weibo.planetvideo.feed.model.feedrecommend.MessageListItem;
import com.weibo.planetvideo.feed.model.vlog.Comment;
import com.weibo.planetvideo.feed.model.vlog.CommentDataParser;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.dot.UnreadDotManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.SimpleNoContentDelegate;
import com.weibo.planetvideo.message.data.CommentItem;

import java.util.ArrayList;

/**
 * Uses the same cursor paging as the attitude presenter. It also sends a comment type with every
 * request and stamps it onto each CommentItem.
 */
public class CommentMessagePresenter implements LifeCycleListener{

    private final PullToRefreshRecyclerView listView;
    private final StatisticsContext view;
    private DefaultAdapterManager adapter;
    private int page;
    private String maxId;
    private long cursor;
    /**
     * 0 until setCommentType is called.
     */
    private int commentType;

    public CommentMessagePresenter(final PullToRefreshRecyclerView listView,
                                   final StatisticsContext view) {
        this.listView = listView;
        this.view = view;
    }

    @Override
    public void onPause() {
        loadPage(0);
    }

    @Override
    public void onResume() {
        loadPage(1);
    }

    @Override
    public void bindListener(final DefaultAdapterManager adapter) {
        this.adapter = adapter;
    }

    // loadType 1 loads the next page, anything else reloads from the start
    private void loadPage(int loadType) {
        boolean clear = true;
        if (loadType != 1) {
            page = 1;
            maxId = "";
            cursor = 0;
        }
        if (loadType == 1) {
            clear = false;
        }
        requestComments(clear);
    }

    private void requestComments(final boolean clear){
        // commentType and cursor are read here, so a type set after this call only affects the
        // next request.
        ApiRequests.getCommentMessages(view, cursor, commentType,
                new TransformedListTarget<MessageListEntry, ArrayList<MessageListItem>>(adapter,
                        listView, clear) {
                    // Belongs to this request's target, so it starts false for every request.
                    private boolean shortPage;

                    @Override
                    public void render(ArrayList<MessageListItem> list) {
                        AdapterManager.Editor editor = CommentMessagePresenter.this.adapter.getEditor();
                        if (clear) {
                            editor.clear();
                        }
                        // Stamps each CommentItem with the type it was requested with. Other item
                        // kinds are added unchanged.
                        for (MessageListItem item : list) {
                            if (item instanceof CommentItem) {
                                ((CommentItem) item).setCommentType(CommentMessagePresenter.this.commentType);
                            }
                        }
                        editor.addAll(list);
                        // a short first page gets a no-content footer and stops loading more
                        if (clear && list != null && list.size() <= 3) {
                            shortPage = true;
                            // A first page of 3 items gets this footer as a fourth row. A first
                            // page of 4 items gets none, and later pages never do.
                            editor.add(new SimpleNoContentDelegate.SimpleNoContentStateKey(15));
                        }
                        editor.notifyDataSetChanged();
                    }

                    @Override
                    public boolean hasMore() {
                        // Ends paging once the stored cursor is 0 or less.
                        return CommentMessagePresenter.this.cursor > 0;
                    }

                    @Override
                    public ArrayList<MessageListItem> convert(MessageListEntry entry) {
                        // Every parsed response, later pages included, clears the "comment" unread
                        // dot.
                        UnreadDotManager.getInstance().deleteDotNode(BaseApp.getApp(),"comment");
                        CommentMessagePresenter.this.cursor = entry.getCursor();
                        return entry.getMessages();
                    }

                    @Override
                    public boolean isLoadAll() {
                        // False only after a short first page in this same request.
                        return !shortPage;
                    }

                    @Override
                    protected Gson getGson() {
                        // Builds a fresh Gson per call, with CommentDataParser(3) parsing every
                        // Comment in the response.
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(Comment.class, new CommentDataParser(3));
                        return gsonBuilder.create();
                    }
                });
    }

    public void setCommentType(int commentType) {
        // Takes effect on the next request. No reload is started here.
        this.commentType = commentType;
    }
}
