/*
 * Requests recommended users for a set of selected ids and feeds them page by page into a list
 * adapter through a list target that converts, renders and reports paging. refresh and
 * loadNextPage both go through load, and only a refresh resets the paging state; the cursor
 * returned with each page decides whether another follows. A request is made only when the
 * arguments carry the channel "commend_user_list" and a non-empty "key_selected_ids" string. When
 * a load finishes the header is rebound, and if the adapter holds fewer than five users
 * view.followAll() is called.
 */
package com.weibo.planetvideo.account.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.weibo.planetvideo.account.login.RecommendUsersPresenter;
import com.weibo.planetvideo.account.models.TwoLineHeader;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.api.TransformedListTarget;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.UserListEntry;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserPresenter implements LifeCycleListener {


    private RecommendUsersPresenter view;
    TwoLineHeader header;
    /**
     * Taken from the header view in the constructor, so the view's header must already exist when
     * this presenter is built.
     */
    CheckBox selectAllBox;

    Bundle args;

    private DefaultAdapterManager adapter;

    private int page = 1;
    private String pageKey = "";
    /**
     * Server cursor for the next page: 0 after a reset, and a value of 0 or less in an answer
     * makes hasMore report that no page follows.
     */
    private long cursor = 0;
    private StatisticsContext context;

    public RecommendUserPresenter(StatisticsContext context, RecommendUsersPresenter view, Bundle arguments) {
        this.view = view;
        this.context = context;
        this.args = arguments;
        bindSelectAll();
    }

    @Override
    public void refresh() {
        load(0);
    }

    /**
     * Mode 1 means next page and keeps the cursor; any other mode, such as refresh's 0, resets
     * page, key and cursor first.
     */
    private void load(int mode) {
        if (mode != 1) {
            this.page = 1;
            this.pageKey = "";
            this.cursor = 0;
        }

        String stringExtra = args.getString("channel");
        if (TextUtils.equals(stringExtra, "commend_user_list"))
            requestUsers(stringExtra, mode != 1);
    }

    @Override
    public void loadNextPage() {
        load(1);
    }

    @Override
    public void setAdapterManager(DefaultAdapterManager adapter) {
        this.adapter = adapter;
    }


    private void requestUsers(String channel, final boolean append) {
        if (args == null) return;

        String selectedIds = args.getString("key_selected_ids");

        if (TextUtils.isEmpty(selectedIds))return;
        // The last argument is true for a refresh and false for a next page.
        ApiRequests.getRecommendUsers(context,cursor, selectedIds,new TransformedListTarget<UserListEntry, ArrayList<UserInfo>>(adapter, view.getRefreshView(), append) {
            @Override
            public void render(ArrayList<UserInfo> o) {
                appendUsers(o);
            }

            @Override
            public ArrayList<UserInfo> convert(UserListEntry o) {
                return extractUsers(o);
            }

            // Runs when the answer is converted, so the cursor and header are stored before render
            // appends the users and before onFinish binds the header.
            public ArrayList<UserInfo> extractUsers(UserListEntry entry) {
                cursor = entry.getCursor();
                header = entry.header;
                return entry.getFriends();
            }

            public void appendUsers(ArrayList<UserInfo> users) {
                // A null or empty page leaves the adapter and its rows untouched.
                if (users != null && !users.isEmpty()) {
                    AdapterManager.Editor editor = adapter.getEditor();
                    editor.addAll(users);
                    editor.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                view.showContent();
                if (header != null && view.getHeaderView() != null) {
                    view.getHeaderView().bindHeader(header);
                }

                List items = adapter.getEditor().getItems();

                // Example: a refresh that returns three users leaves 3 items, and 3 < 5, so
                // followAll is called; a list of five or more users skips it.
                if (items == null || items.size() < 5) {
                    view.followAll();
                }
            }

            @Override
            public boolean hasMore() {
                return cursor > 0;
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });

    }

    public void bindSelectAll() {
        selectAllBox = view.getHeaderView().getChbAll();
    }

}
