/*
 * Supplies the hot list's header row: it inflates item_hot_title into a HotHeaderViewHolder and
 * binds HotHeaderData to it. The overrides only cast and forward to the protected inflateHotHeader
 * and bindHotHeader, so a subclass can replace either step.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.HotHeaderData;
import com.weibo.planetvideo.feed.view.HotHeaderViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

public class HotHeaderAdapter extends AdapterDelegate {
    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return inflateHotHeader(parent);
    }

    @Override
    protected void onBindViewHolder(Object data, WeiboViewHolder holder, int position) {
        bindHotHeader((HotHeaderData) data, (HotHeaderViewHolder) holder, position);
    }

    @Override
    public Class getModelType() {
        return HotHeaderData.class;
    }

    protected HotHeaderViewHolder inflateHotHeader(ViewGroup parent) {
        // attachToRoot is false because the list adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_title, parent, false);
        return new HotHeaderViewHolder(view);
    }

    protected void bindHotHeader(HotHeaderData model, HotHeaderViewHolder holder, int position) {
        // The position argument is not passed on; the holder receives only the model.
        holder.bind(model);
    }

}
