/*
 * Feeds CommonNavigator: the title count, one title view per index and the single indicator, all
 * read again on every rebuild. Calling notifyDataSetChanged notifies the registered observers, and
 * the navigator responds by rebuilding from scratch.
 */
package com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * CommonNavigator 的数据源：标题数、每个标题和指示器
 */
public abstract class NavigatorAdapter {
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    public abstract int getCount();

    /**
     * Called once for each index from 0 to getCount() - 1 on every rebuild, so it should return a
     * new view each time.
     */
    public abstract PagerTitleView getTitleView(Context context, int index);

    public abstract PagerIndicator getIndicator(Context context);

    public final void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    /**
     * The navigator's observer rebuilds all titles and the indicator on this call, not only the
     * items that changed.
     */
    public final void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
    }
}
