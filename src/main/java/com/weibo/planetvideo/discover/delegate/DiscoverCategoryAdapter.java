/*
 * Supplies the list's category items by creating a CategoryHolder from the small-category layout
 * and handing each DiscoverCategoryData model to that holder's bind method. Models are matched to
 * this delegate through getModelType.
 */
package com.weibo.planetvideo.discover.delegate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.discover.viewholder.CategoryHolder;
import com.weibo.planetvideo.discover.model.DiscoverCategoryData;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

public class DiscoverCategoryAdapter extends AdapterDelegate {

    @Override
    protected void onBindViewHolder(Object model, WeiboViewHolder viewHolder, int itemPosition) {
        bindCategory((DiscoverCategoryData) model, (CategoryHolder) viewHolder, itemPosition);
    }

    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    protected CategoryHolder createHolder(ViewGroup parent) {
        // Inflated against the parent without attaching, so the view gets layout params from the
        // parent and the list attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_small_category, parent, false);
        return new CategoryHolder(view);
    }

    /**
     * The item position is unused here; subclasses can override this hook or createHolder to
     * change the binding or the layout.
     */
    protected void bindCategory(DiscoverCategoryData data, CategoryHolder holder, int itemPosition) {
        holder.bind(data);
    }

    @Override
    public Class getModelType() {
        return DiscoverCategoryData.class;
    }

}
