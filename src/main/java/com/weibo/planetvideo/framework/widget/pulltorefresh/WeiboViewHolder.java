/*
 * ViewHolder that carries per-item extras set by callers: an AdapterDelegate, a statistics context
 * and an item click listener. getStatisticsInfoArgs packs the statistics context's data into a
 * Bundle for passing on.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

public class WeiboViewHolder extends RecyclerView.ViewHolder {
    private AdapterDelegate delegate;
    public StatisticsContext weiboContext;//每个viewholder都有个weiboContext
    private ItemClickListener listener;

    public WeiboViewHolder(View itemView) {
        super(itemView);
    }

    public void setWeiboContext(StatisticsContext weiboContext) {
        this.weiboContext = weiboContext;
    }

    public StatisticsContext getWeiboContext() {
        return weiboContext;
    }

    public void setDelegate(AdapterDelegate delegate) {
        this.delegate = delegate;
    }

    public AdapterDelegate getDelegate() {
        return delegate;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Wraps the context's full statistics info in a new Bundle under key_statisticsInfo.
     * weiboContext must be set first, because it is used here without a null check.
     */
    public Bundle getStatisticsInfoArgs() {
        Bundle args = new Bundle();
        args.putSerializable("key_statisticsInfo", weiboContext.getFullStatisticsInfo());
        return args;
    }
}
