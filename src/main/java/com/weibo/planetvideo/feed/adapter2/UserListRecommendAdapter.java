/*
 * Claims only RecommendData items whose type is "user_list" and shows each one through an
 * AuthorListHolder inflated from item_recommend_userlist. Unlike the other RecommendData delegates
 * here, it overrides isForViewType, so this string test decides whether this delegate takes an
 * item. The holder receives the whole RecommendData item.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.feed.view.AuthorListHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

public class UserListRecommendAdapter extends AdapterDelegate<RecommendData, WeiboViewHolder> {
    /**
     * Overwritten on each holder creation, so it holds only the most recently inflated list view.
     */
    private View userListView;
    private String userListTag;
    /**
     * Stored by the constructor; no other member of this class reads it.
     */
    private DefaultAdapterManager callback;

    public UserListRecommendAdapter(DefaultAdapterManager callback, String userListTag) {
        this.callback = callback;
        this.userListTag = userListTag;
    }

    @Override
    protected boolean isForViewType(RecommendData item, int position) {
        return isUserListData(item, position);
    }

    @Override
    protected void onBindViewHolder(RecommendData item, WeiboViewHolder viewHolder, int position) {
        // The cast depends on createUserListHolder, which is declared to return an
        // AuthorListHolder.
        bindUserList(item, (AuthorListHolder) viewHolder, position);
    }

    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return createUserListHolder(parent);
    }

    protected boolean isUserListData(RecommendData item, int position) {
        // TextUtils.equals is null-safe, so a null type yields false; the comparison is exact and
        // case-sensitive.
        return TextUtils.equals(item.getType(), "user_list");
    }

    protected AuthorListHolder createUserListHolder(ViewGroup parent) {
        userListView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_userlist, parent, false);
        return new AuthorListHolder(userListView);
    }

    protected void bindUserList(RecommendData item, AuthorListHolder viewHolder, int position) {
        viewHolder.bind(item);
    }

    @Override
    public Class getModelType() {
        return RecommendData.class;
    }
}
