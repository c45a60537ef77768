/*
 * Shows FeedPlayInfoData items as rows with a picture on the left. onCreateViewHolder inflates the
 * row layout into a LeftPicViewHolder. onBindViewHolder casts the item and holder back and hands
 * the model to the holder's bind, so all view filling lives in the holder.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.star.FeedPlayInfoData;
import com.weibo.planetvideo.feed.view.LeftPicViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

public class FeedPlayInfoBinder extends AdapterDelegate {

    @Override
    public Class getModelType() {
        return FeedPlayInfoData.class;
    }

    @Override
    protected void onBindViewHolder(Object data, WeiboViewHolder holder, int position) {
        FeedPlayInfoData model = (FeedPlayInfoData) data;
        // The holder cast matches the type that inflateViewHolder returns.
        LeftPicViewHolder viewHolder = (LeftPicViewHolder) holder;
        bindPlayInfo(model, viewHolder, position);
    }


    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return inflateViewHolder(parent);
    }

    protected LeftPicViewHolder inflateViewHolder(ViewGroup parent) {
        // Passing the parent with false gives the row the parent's layout parameters without
        // attaching it, leaving attachment to the list.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_left_pic, parent, false);
        return new LeftPicViewHolder(view);
    }


    /**
     * Overridable hook, and by default it delegates entirely to the holder.
     */
    protected void bindPlayInfo(FeedPlayInfoData model, LeftPicViewHolder holder, int position) {
        holder.bind(model);
    }

}
