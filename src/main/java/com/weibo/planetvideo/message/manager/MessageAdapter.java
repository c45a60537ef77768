/*
 * Builds the message tab's list by registering three row delegates with CardListAdapterManager.
 */
package com.weibo.planetvideo.message.manager;

import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.SimpleNoContentDelegate;
import com.weibo.planetvideo.message.adapter.MessageVideoAdapter;
import com.weibo.planetvideo.message.adapter.RecommendUserAdapter;
import com.weibo.planetvideo.singleton.cardlist.CardListAdapterManager;

/**
 * Rows of the message tab: video messages, the recommended user and the no-content footer.
 */
public class MessageAdapter extends CardListAdapterManager {

    public MessageAdapter(StatisticsContext host) {
        super(host);
    }

    @Override
    protected void init() {
        // Each delegate handles one kind of row, and they are added in this order: video messages,
        // recommended user, no-content footer.
        addDelegate(new MessageVideoAdapter());
        addDelegate(new RecommendUserAdapter());
        addDelegate(new SimpleNoContentDelegate());
    }
}
