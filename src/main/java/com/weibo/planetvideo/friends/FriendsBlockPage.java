/*
 * Shows the list of blocked friends under a fixed title, with a tips banner above the list.
 * BlockFriendsPresenter fills the list and UnblockFriendsAdapter draws it; the adapter's model
 * type matches the UserInfo items that presenter adds.
 */
package com.weibo.planetvideo.friends;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.discover.page.BaseListPage;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

public class FriendsBlockPage extends BaseListPage {
    public FriendsBlockPage(BaseFragment fragment) {
        super(fragment);
    }

    /**
     * This page reads no arguments.
     */
    @Override
    protected void readArguments(Context context, Bundle args) {

    }

    @Override
    public void onCreateView(Context context) {
        // The base list page must build the root and the list first, because addTipsView looks the
        // list up among the root's children.
        super.onCreateView(context);
        setTitle("不看好友点赞的动态");
        addTipsView();
    }

    // Inserts the tips view directly above the list.
    private void addTipsView() {
        // An index of -1 means the list is not a direct child of the root, and then no tips view
        // is added.
        int index = getRoot().indexOfChild(listView);
        if (index >= getRoot().getChildCount() || index < 0) {
            return;
        }
        // Inflated without attaching, then added at the list's index so the list moves down one
        // slot.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.friends_block_tips_view, getRoot(), false);
        getRoot().addView(view, index);
    }

    @Override
    protected LifeCycleListener createPresenter() {
        return new BlockFriendsPresenter(listView, adapter);
    }

    @Override
    protected DefaultAdapterManager createAdapter() {
        DefaultAdapterManager adapter = new DefaultAdapterManager(this);
        adapter.addDelegate(new UnblockFriendsAdapter());
        return adapter;
    }
}
