/*
 * Supplies interest-category rows: it inflates layout_interests_item into an InterestsViewHolder
 * and binds an InterestsCategory to it. On each bind the holder receives the base class's adapter
 * manager and the ItemClickListener given at construction.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.models.InterestsCategory;
import com.weibo.planetvideo.feed.view.InterestsViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.ItemClickListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

public class InterestsAdapter extends AdapterDelegate {

    /**
     * The click listener given to the constructor, stored as given (null included) and forwarded
     * on every bind.
     */
    ItemClickListener manager;

    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return inflateInterests(parent);
    }

    @Override
    protected void onBindViewHolder(Object data, WeiboViewHolder holder, int position) {
        bindInterests((InterestsCategory) data, (InterestsViewHolder) holder, position);
    }

    @Override
    public Class getModelType() {
        return InterestsCategory.class;
    }

    public InterestsAdapter(ItemClickListener manager) {
        this.manager = manager;
    }

    protected InterestsViewHolder inflateInterests(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_interests_item, parent, false);
        return new InterestsViewHolder(view);
    }


    protected void bindInterests(InterestsCategory model, InterestsViewHolder holder, int position) {
        // getAdapterManager is read at each bind rather than cached, so the holder gets whatever
        // manager the delegate returns at that moment.
        holder.bind(model, position, getAdapterManager(), manager);
    }

}
