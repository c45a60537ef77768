/*
 * Shows FeedTitleData items as title rows. onCreateViewHolder inflates the title layout into a
 * TitleViewHolder. onBindViewHolder casts the item and holder back and lets the holder bind the
 * model, so this class only wires type, layout and holder together.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.star.FeedTitleData;
import com.weibo.planetvideo.feed.view.TitleViewHolder;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

public class FeedTitleBinder extends AdapterDelegate {

    @Override
    public Class getModelType() {
        return FeedTitleData.class;
    }

    @Override
    protected void onBindViewHolder(Object data, WeiboViewHolder holder, int position) {
        FeedTitleData model = (FeedTitleData) data;
        // The holder cast matches the type that inflateViewHolder returns.
        TitleViewHolder viewHolder = (TitleViewHolder) holder;
        bindTitle(model, viewHolder, position);
    }


    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return inflateViewHolder(parent);
    }

    protected TitleViewHolder inflateViewHolder(ViewGroup parent) {
        // Inflates with the application context from BaseApp instead of the parent's, so theme
        // attributes in the layout resolve against the application theme.
        View view = LayoutInflater.from(BaseApp.getApp()).inflate(R.layout.item_feed_title, parent, false);
        return new TitleViewHolder(view);
    }


    protected void bindTitle(FeedTitleData model, TitleViewHolder holder, int position) {
        holder.bind(model);
    }

}
