/*
 * Category list page that takes a channel id, title and cluster type from its fragment arguments,
 * shows items with DiscoverAdapter and loads them through CategoryListPresenter.
 */
package com.weibo.planetvideo.discover.page;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.discover.adapter.DiscoverAdapter;
import com.weibo.planetvideo.discover.fragment.ClusterListFragment;
import com.weibo.planetvideo.discover.presenter.CategoryListPresenter;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

public class CategoryListPage extends BaseListPage {

    private String channelId;
    private String title;
    private int sourceType;

    public CategoryListPage(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    protected LifeCycleListener createPresenter() {
        // Called from the base onCreateView, so channelId and sourceType were already filled in by
        // readArguments during construction.
        return new CategoryListPresenter(listView, this, channelId, sourceType, this);
    }

    @Override
    protected DefaultAdapterManager createAdapter() {
        return new DiscoverAdapter(this);
    }

    @Override
    protected void readArguments(Context context, Bundle arguments) {
        // With no arguments, channelId and title stay null and sourceType 0; an absent
        // cluster-type key also reads as 0.
        if (arguments != null) {
            channelId = arguments.getString(ClusterListFragment.KEY_CHANNEL_ID);
            title = arguments.getString(ClusterListFragment.KEY_TITLE);
            sourceType = arguments.getInt(ClusterListFragment.KEY_CLUSTER_TYPE);
        }
    }

    @Override
    public void onCreateView(Context context) {
        // The title is applied after super.onCreateView because titleView is bound there; an empty
        // or null title leaves the title view untouched.
        super.onCreateView(context);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }
}
