/*
 * Builds a section adapter that holds one subscription delegate, picked by a numeric type. It also
 * keeps its own list of every delegate added, so callers can reach them through getAdapters, for
 * example to switch edit mode.
 */
package com.weibo.planetvideo.discover.adapter;

import com.weibo.planetvideo.discover.delegate.ChannelSubscriptionAdapter;
import com.weibo.planetvideo.discover.delegate.MySubscriptionAdapter;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

import java.util.ArrayList;
import java.util.List;

public class DiscoverSectionAdapter extends DefaultAdapterManager {

    private List<AdapterDelegate<?, ? extends WeiboViewHolder>> adapters = new ArrayList<>();

    public DiscoverSectionAdapter(StatisticsContext context, int type) {
        super(context);
        // Type 1 gives the channel rows with subscribe buttons and type 2 the user's own
        // subscription rows; any other value adds no delegate.
        switch (type) {
            case 1:
                addDelegate(new ChannelSubscriptionAdapter());
                break;
            case 2:
                addDelegate(new MySubscriptionAdapter());
                break;
        }
    }

    public List<AdapterDelegate<?, ? extends WeiboViewHolder>> getAdapters() {
        return adapters;
    }


    @Override
    public DefaultAdapterManager addDelegate(AdapterDelegate<?, ? extends WeiboViewHolder> delegate) {
        // Recorded before the delegate is passed to the parent, so getAdapters mirrors every
        // registration, including the one made in the constructor.
        adapters.add(delegate);
        return super.addDelegate(delegate);
    }
}
