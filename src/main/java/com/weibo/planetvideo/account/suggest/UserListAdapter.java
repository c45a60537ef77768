/*
 * Adapter manager with one delegate, an InterestsAdapter built with the given click listener. Its
 * rows are drawn by that delegate, and the statistics context goes to the base manager.
 */
package com.weibo.planetvideo.account.suggest;

import com.weibo.planetvideo.feed.adapter2.InterestsAdapter;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.ItemClickListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

public class UserListAdapter extends DefaultAdapterManager {

    public UserListAdapter(StatisticsContext context, ItemClickListener itemClickListener) {
        super(context);
        addDelegate(new InterestsAdapter(itemClickListener));
    }
}
