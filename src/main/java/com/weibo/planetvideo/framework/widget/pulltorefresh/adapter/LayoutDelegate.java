/*
 * Delegate base for rows defined by a layout resource. createViewHolder inflates getLayoutId and
 * lets prepareView adjust the root when it is a ViewGroup. It then uses the holder from
 * wrapViewHolder if that returns one, otherwise a plain ItemViewHolder. getStatisticsBundle packs
 * the manager's statistics info into a Bundle.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.framework.base.StatisticsContext;

public abstract class LayoutDelegate<T extends Object> extends AdapterDelegate<T, ItemViewHolder> {

    public abstract int getLayoutId();


    @Override
    protected ItemViewHolder onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }


    protected ItemViewHolder createViewHolder(ViewGroup parent) {
        // Inflates with the parent's context and attachToRoot set to false, which RecyclerView
        // item views require.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        if (itemView instanceof ViewGroup) {
            prepareView((ViewGroup) itemView);
        }

        ItemViewHolder viewHolder = wrapViewHolder(itemView);
        if (viewHolder != null) {
            return viewHolder;
        }
        return new ItemViewHolder(itemView);
    }


    public void prepareView(ViewGroup root) {

    }


    /**
     * 如果{@link #createViewHolder(ViewGroup)}自定义了，那么这个方法不会调用
     */
    public ItemViewHolder wrapViewHolder(View itemView) {
        return null;
    }

    public Bundle getStatisticsBundle() {
        Bundle extBundle = new Bundle();
        StatisticsContext weiboContext = getWeiboContext();
        // Without a context the bundle is returned empty, never null.
        if (weiboContext != null) {
            extBundle.putSerializable("key_statisticsInfo",
                    weiboContext.getFullStatisticsInfo());
        }
        return extBundle;
    }

}
