/*
 * Shows a horizontal list of recommended authors inside one feed row. The list is backed by a
 * DefaultAdapterManager with a single UserListItemAdapter delegate, built once in the constructor.
 * Each bind replaces the whole list with the row's authors and redraws it.
 */
package com.weibo.planetvideo.feed.view;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.adapter2.UserListItemAdapter;
import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

public class AuthorListHolder extends WeiboViewHolder {
    private View itemView;
    private DefaultAdapterManager adapter;

    public AuthorListHolder(View view) {
        super(view);
        this.itemView = view;
        // If the holder's context is still null at this point, bind supplies it to the adapter
        // later.
        adapter = new DefaultAdapterManager(getWeiboContext());
        adapter.addDelegate(new UserListItemAdapter(adapter));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BaseApp.getApp());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView recyclerView = this.itemView.findViewById(R.id.id_recyclerview_horizontal);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(adapter.getAdapter());
    }

    public void bind(final RecommendData recommendData) {
        if (adapter.getWeiboContext() == null) {
            adapter.setWeiboContext(getWeiboContext());
        }
        // Clearing before adding ensures authors from the previously bound row never remain, and a
        // single notifyDataSetChanged redraws the whole list.
        adapter.getEditor().clear().addAll(recommendData.getAuthorList())
            .notifyDataSetChanged();
    }
}
