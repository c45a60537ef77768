/*
 * Loads one list screen into a pull-to-refresh recycler view, picking the request from the feature
 * and channel argument values. refresh, loadNextPage and loadMore all enter loadPage with mode 0,
 * 1 or 2; modes 0 and 2 reset the shared paging state before a request, while mode 1 keeps it so
 * the next request continues from the last response. Each loader builds an anonymous target around
 * the adapter manager, which setAdapterManager must supply first, and that target writes the new
 * paging values back into these fields. Feedback can also be polled on the main thread every 30
 * seconds through postRefresh and stopRefresh.
 */
package com.weibo.planetvideo.singleton.presenter;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.api.PullRefreshTarget;
import com.weibo.planetvideo.api.TransformedListTarget;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.feed.model.feedrecommend.FeedBackData;
import com.weibo.planetvideo.feed.model.feedrecommend.FeedRecommendEntry;
import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.feed.model.feedrecommend.SmallVideoEntry;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.UserListEntry;
import com.weibo.planetvideo.feed.model.star.CardListWrapper;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.NoContentDelegate;
import com.weibo.planetvideo.singleton.page.UserProfileFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FeedPresenter implements LifeCycleListener {

    private final Bundle args;
    /**
     * Starts at 1 and returns to 1 on each reset; only loadRecommend and loadDaily responses
     * advance it.
     */
    private int page = 1;
    /**
     * Continuation value taken from a response's recommendation data and sent with the next
     * recommend or portfolio request; cleared to an empty string on reset.
     */
    private String recomReq = "";
    /**
     * Paging cursor from the last response; the loaders' hasMore checks treat a value above 0 as
     * more data, and a reset puts it back to 0.
     */
    private long cursor = 0;
    private PullToRefreshRecyclerView listView;
    private final Marker suggestPresenter;
    private StatisticsContext host;
    private DefaultAdapterManager adapter;
    /**
     * Progress dialog created on the first loadMore that reaches loadFeed and reused afterwards.
     */
    private Dialog loadingDialog;

    public FeedPresenter(PullToRefreshRecyclerView listView, StatisticsContext host, Bundle args,
                         Marker suggestPresenter) {
        this.listView = listView;
        this.host = host;
        this.args = args;
        this.suggestPresenter = suggestPresenter;
    }

    @Override
    public void refresh() {
        loadPage(0);
    }

    /**
     * Mode 0 comes from refresh, 1 from loadNextPage and 2 from loadMore; every mode except 1
     * counts as a reset, so loadMore also starts again from page 1 and cursor 0.
     */
    private void loadPage(int loadMode) {
        boolean reset = loadMode != 1;
        if (reset) {
            page = 1;
            recomReq = "";
            cursor = 0;
        }
        String channel = args.getString("channel");
         // The feature value is checked before the channel, so a feedback feature wins whatever
         // the channel is.
         if (TextUtils.equals(args.getString("feature"), "feedback")) {
            loadFeedback();
         } else if(TextUtils.equals(channel, UserProfileFragment.VIDEO_LIST_CHANNEL)){
             // loadFeed gets the raw mode rather than the reset flag, because mode 2 also shows
             // the progress dialog.
             loadFeed(loadMode, args.getInt("switch_btn_type"));

         } else if (TextUtils.equals(channel, UserProfileFragment.LIKE_VIDEO_LIST_CHANNEL)
                || TextUtils.equals(channel, UserProfileFragment.ALBUM_LIST_CHANNEL) ) {
            loadChannel(reset);
        } else if (TextUtils.equals(channel, "follow") || TextUtils.equals(channel, "fans") || TextUtils.equals(channel, "black_list")) {
            loadUserList(channel, reset);
        } else if (TextUtils.equals(channel, "recommend_people")) {
            loadRecommend(reset);
        } else if (TextUtils.equals(channel, "daily")) {
            loadDaily(reset);
        } else if(TextUtils.equals(channel, "commend_user_list")){

        } else {
            // Any channel not matched above, including a null one, falls back to the
            // favorite-or-history request.
            loadSmallVideos(reset);
        }
    }

    @Override
    public void loadNextPage() {
        loadPage(1);
    }

    @Override
    public void setAdapterManager(DefaultAdapterManager adapter) {
        this.adapter = adapter;
    }

    private void loadRecommend(boolean reset) {
        // The request carries the current page, recomReq and cursor, which the response then
        // overwrites.
        ApiRequests.getAttentionHome(host, true, page, recomReq, cursor, new PullRefreshTarget<ArrayList<FeedRecommendEntry>>(adapter, listView, reset) {
            // Cache id from the latest playlist_series entry; it lives on this target, so every
            // request starts again at 0.
            private int cacheId;

            @Override
            public void onData(ArrayList<FeedRecommendEntry> model) {
                bindEntries(model);
            }

            public void bindEntries(ArrayList<FeedRecommendEntry> entries) {
                AdapterManager.Editor editor = adapter.getEditor();
                for (FeedRecommendEntry entry : entries) {
                    // Playlist entries refresh the continuation values and advance page, and their
                    // title is added only on a reset load, not when a next page is appended.
                    if (TextUtils.equals(entry.getType(), "playlist_series")) {
                        if (entry.getRecomTransData() != null) {
                            recomReq = entry.getRecomTransData().getRecomReq();
                            cacheId = entry.getRecomTransData().getCacheid();
                        }
                        page++;
                        if (reset) {
                            editor.add(entry.getTitle());
                        }
                    } else if (TextUtils.equals(entry.getType(), "video_timeline")) {
                        // Timeline entries only move the cursor, while user_series entries always
                        // add their title.
                        cursor = entry.getNextCursor();
                    } else if (TextUtils.equals(entry.getType(), "user_series")) {
                        editor.add(entry.getTitle());
                    }
                    // Every entry's items are appended whatever its type.
                    editor.addAll(entry.getRecom_item_list());
                }
                editor.notifyDataSetChanged();
            }

            @Override
            public boolean hasMore() {
                // Example: cursor 0 with a cache id of 7 still reports more, and paging ends only
                // when both are 0.
                return cursor > 0 || cacheId > 0;
            }
        });
    }

    private void loadUserList(String channel, boolean reset) {
        // The uid is read as a long here, while loadChannel and loadFeed read it as a string.
        long uid = args.getLong("uid", 0);
        ApiRequests.getFriendList(host, channel, uid, cursor, new TransformedListTarget<UserListEntry, Object>(adapter, listView, reset) {
            @Override
            public void render(Object result) {
                addUsers((ArrayList<UserInfo>) result);
            }

            @Override
            public Object convert(UserListEntry model) {
                return extractUsers(model);
            }

            public ArrayList<UserInfo> extractUsers(UserListEntry data) {
                // Storing the cursor here lets the next loadNextPage request continue from it.
                cursor = data.getCursor();
                // loadPage already narrowed the channel to follow, fans or black_list, so the
                // final branch serves black_list.
                if (channel.equals("follow")) {
                    return data.getFriends();
                } else if (channel.equals("fans")) {
                    return data.getFollowers();
                } else {
                    return data.getBlackListUsers();
                }
            }

            public void addUsers(ArrayList<UserInfo> users) {
                // Null or empty results leave the list untouched and skip the change notification.
                if (users == null) {
                    return;
                }
                if (users.isEmpty()) {
                    return;
                }
                AdapterManager.Editor editor = adapter.getEditor();
                editor.addAll(users);
                editor.notifyDataSetChanged();
            }

            @Override
            public boolean hasMore() {
                return cursor > 0;
            }
        });
    }

    private void loadChannel(boolean reset) {
        String channel = args.getString("channel");
        // The uid is passed as a string, and the cursor sent is 0 after a reset.
        ApiRequests.getProfilePlaylist(host, channel, cursor,args.getString("uid"), new TransformedListTarget<FeedRecommendEntry, Object>(adapter, listView, reset) {
            @Override
            public void render(Object result) {
                addItems((ArrayList<RecommendData>) result);
            }

            @Override
            public Object convert(FeedRecommendEntry model) {
                return extractRecommends(model);
            }

            public ArrayList<RecommendData> extractRecommends(FeedRecommendEntry model) {
                cursor = model.getNextCursor();
                return model.getRecom_item_list();
            }

            public void addItems(ArrayList<RecommendData> items) {
                // Only null is skipped; an empty list still triggers a change notification.
                if (items == null) {
                    return;
                }
                AdapterManager.Editor editor = adapter.getEditor();
                editor.addAll(items);
                editor.notifyDataSetChanged();
            }

            @Override
            public boolean hasMore() {
                return cursor > 0;
            }
        });
    }

    private void loadSmallVideos(boolean reset) {
        String channel = args.getString("channel");
        // The channel passed here may be any value loadPage did not match, including null.
        ApiRequests.getFavoriteOrHistoryList(host, channel, cursor, new TransformedListTarget<SmallVideoEntry, Object>(adapter, listView, reset) {
            @Override
            public void render(Object result) {
                addShowItems((ArrayList<RecommendData>) result);
            }

            @Override
            public Object convert(SmallVideoEntry model) {
                return extractShowList(model);
            }

            public ArrayList<RecommendData> extractShowList(SmallVideoEntry model) {
                // A null model returns null before touching cursor, so hasMore keeps reporting the
                // previous cursor.
                if (model == null) {
                    return null;
                }
                cursor = model.getNextCursor();
                return model.getShowList();
            }

            public void addShowItems(ArrayList<RecommendData> items) {
                if (items == null) {
                    return;
                }
                if (items.isEmpty()) {
                    return;
                }
                AdapterManager.Editor editor = adapter.getEditor();
                editor.addAll(items);
                editor.notifyDataSetChanged();
            }

            @Override
            public boolean hasMore() {
                return cursor > 0;
            }
        });
    }

    private void loadFeed(int loadMode, final int switchType) {
        // The dialog is built only for mode 2 and kept for later calls; modes 0 and 1 neither
        // create nor show it.
        if(loadingDialog == null && loadMode == 2){
            loadingDialog = DialogUtils.createProgressDialog(host.getSourceContext());
        }
        if(loadMode == 2){
            loadingDialog.show();
        }

        // The reset flag given to the target is true for modes 0 and 2; page is sent but never
        // advanced by this loader, so paging here moves through cursor and recomReq.
        ApiRequests.getProfilePortfolio(host,page, cursor, recomReq, args.getString("uid"), switchType,
                new PullRefreshTarget<FeedRecommendEntry>(adapter, listView, loadMode != 1) {

                    // Set when a response brings no items and the list holds no RecommendData yet;
                    // it stops paging and makes isLoadAll return false.
                    private boolean noData;

                    @Override
                    public void onData(FeedRecommendEntry result) {
                        bindEntry(result);
                    }

                    public void bindEntry(FeedRecommendEntry entry) {
                        // Switch type 0 pages by next cursor; any other type pages by the cache id
                        // and recomReq, and keeps the old values when the response has no
                        // recommendation data.
                        if(switchType == 0){
                            cursor = entry.getNextCursor();
                        }else if (entry.getRecomTransData() != null) {
                            cursor = entry.getRecomTransData().getCacheid();
                            recomReq = entry.getRecomTransData().getRecomReq();
                        }

                        List<RecommendData> list = entry.getRecom_item_list();
                        AdapterManager.Editor editor = adapter.getEditor();
                        if(list != null && list.size()>0){
                            editor.addAll(list);
                        }else if(adapter.getAdapter().getItemsOfType(RecommendData.class).size() == 0){
                            noData = true;
                            adapter.getEditor().add(new NoContentDelegate.NoContentStateKey(4));
                        }
                        editor.notifyDataSetChanged();
                    }

                    @Override
                    public boolean hasMore() {
                        return cursor > 0 && !noData;
                    }

                    @Override
                    public boolean isLoadAll() {
                        return !noData;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Dismissed after the base target's own onFinish handling, and only if it
                        // is currently showing.
                        if(loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Posts the polling task on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    RefreshTask refreshTask;
    /**
     * Shared with loadFeedback's target: true until the first feedback response is bound, false
     * afterwards.
     */
    boolean hasMore = true;

    /**
     * With force, a pending poll is removed before posting, so only the new delay applies; without
     * it the task is posted in addition to any pending one.
     */
    public void postRefresh(int delay,boolean force) {
        if(refreshTask == null){
            refreshTask = new RefreshTask();
        }
        if(force){
            handler.removeCallbacks(refreshTask);
        }
        handler.postDelayed(refreshTask, delay);
    }

    public void loadFeedback() {
        // Every feedback load passes reset as true, and bindFeedback itself clears and refills the
        // list.
        ApiRequests.getFeedback(host, new PullRefreshTarget<ArrayList<FeedBackData>>(adapter, listView, true) {
            @Override
            public void onData(ArrayList<FeedBackData> result) {
                bindFeedback(result);
            }

            @Override
            protected boolean checkEmpty(ArrayList<FeedBackData> model) {
                return checkFeedbackEmpty(model);

            }

            public void bindFeedback(ArrayList<FeedBackData> model) {
                // Cleared before the null and empty checks, so even an empty first response turns
                // later empty checks off.
                hasMore = false;
                if (model == null) {
                    return;
                }
                if (model.isEmpty()) {
                    return;
                }
                AdapterManager.Editor editor = adapter.getEditor();

                for (FeedBackData feedBackData : model) {
                    // Each item is decorated with its own new list before display.
                    feedBackData.decorateContent(new LinkedList<>());
                }
                // The response order is reversed in place, then the list is cleared and refilled,
                // so each poll replaces the previous contents.
                Collections.reverse(model);

                editor.clear();
                editor.addAll(model);

                editor.notifyDataSetChanged();
            }

            protected boolean checkFeedbackEmpty(ArrayList<FeedBackData> result){
                // Until a response has been bound the default empty check applies; after that a
                // response is never reported as empty.
                if(hasMore){
                    return super.checkEmpty(result);
                }else {
                    return false;
                }
            }

            @Override
            public boolean hasMore() {
                // Feedback has one page, so paging is always off.
                return false;
            }

            @Override
            public boolean isLoadAll() {
                return false;
            }
        });
    }

    public void loadMore(){
        // Mode 2 resets paging like refresh but lets loadFeed show the progress dialog.
        loadPage(2);
    }

    private void loadDaily(boolean reset){
        // cluster_id is stored as a string and parsed to a long, defaulting to 0; a non-numeric
        // value makes Long.parseLong throw NumberFormatException.
        ApiRequests.getVideoRank(host, Long.parseLong(args.getString("cluster_id", "0")), new TransformedListTarget<CardListWrapper, Object>(adapter, listView, reset) {
            @Override
            public void render(Object cards) {
                addDailyCards((List<CardItem>)cards);
            }

            @Override
            public Object convert(CardListWrapper model) {
                return extractDailyCards(model);
            }

            public List<CardItem> extractDailyCards(CardListWrapper data) {
                cursor = data.nextCursor;
                return data.data;
            }

            public void addDailyCards(List<CardItem> items) {
                // Each rendered response advances page, though the daily request does not send it.
                page++;
                AdapterManager.Editor editor = adapter.getEditor();
                // Null cards and cards without data are skipped.
                for (CardItem card : items) {
                    Object item = card == null ? null : card.data;
                    if (item != null) {
                        adapter.getEditor().add(item);
                    }
                }
                editor.notifyDataSetChanged();
            }

            @Override
            public boolean hasMore() {
                return cursor > 0;
            }
        });
    }

    private class RefreshTask implements Runnable {

        @Override
        public void run() {
            loadFeedback();
            postRefresh(30*1000, false);
        }
    }
    public interface Marker{
        void setTitle(String title);
    }

    /**
     * Removes pending postings of the refresh task, and does nothing if postRefresh was never
     * called.
     */
    public void stopRefresh() {
        if(refreshTask != null){
            handler.removeCallbacks(refreshTask);
        }
    }

}
