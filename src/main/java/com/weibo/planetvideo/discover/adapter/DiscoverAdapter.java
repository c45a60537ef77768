/*
 * Builds the item adapter for the discover list by registering four item delegates with the
 * inherited manager at construction. The list can then render title, play-info, category and
 * hot-video items, with each item handled by the delegate that matches it.
 */
package com.weibo.planetvideo.discover.adapter;

import com.weibo.planetvideo.discover.delegate.DiscoverCategoryAdapter;
import com.weibo.planetvideo.feed.adapter2.FeedPlayInfoBinder;
import com.weibo.planetvideo.feed.adapter2.FeedTitleBinder;
import com.weibo.planetvideo.feed.adapter2.HotVideoAdapter;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

public class DiscoverAdapter extends DefaultAdapterManager {

    public DiscoverAdapter(StatisticsContext context) {
        super(context);
        // inner item adapters
        addDelegate(new FeedTitleBinder());
        addDelegate(new FeedPlayInfoBinder());
        addDelegate(new DiscoverCategoryAdapter());
        addDelegate(new HotVideoAdapter());
    }
}
