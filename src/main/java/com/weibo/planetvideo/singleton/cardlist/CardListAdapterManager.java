/*
 * Base for card-list adapter managers. Subclasses register their card views in init().
 */
package com.weibo.planetvideo.singleton.cardlist;

import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

public abstract class CardListAdapterManager extends DefaultAdapterManager {

    public final String tag = CardListAdapterManager.class.getSimpleName();

    private StatisticsContext host;

    public CardListAdapterManager(StatisticsContext host) {
        super(host);
        this.host = host;
        // init runs inside this constructor, before subclass field initializers run, so overrides
        // must not rely on them.
        init();
    }

    /**
     * 添加用到的所有CardView
     */
    protected abstract void init();
}
