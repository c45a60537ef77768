/*
 * Adapter delegate for ComposerVideoInfo items. It inflates composer_item_video into a
 * ComposerVideoViewHolder and hands each item to that holder's bind. getModelType returns the item
 * class that the bind cast expects, and the create and bind steps are protected hooks a subclass
 * can replace.
 */
package com.weibo.planetvideo.composer.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.model.ComposerVideoInfo;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

public class ComposerVideoAdapter extends AdapterDelegate {

    @Override
    protected void onBindViewHolder(Object item, WeiboViewHolder viewHolder, int position) {
        // Both casts assume the item is a ComposerVideoInfo and the holder came from
        // createItemViewHolder.
        bindVideo((ComposerVideoInfo) item, (ComposerVideoViewHolder) viewHolder, position);
    }

    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return createItemViewHolder(parent);
    }

    protected ComposerVideoViewHolder createItemViewHolder(ViewGroup parent) {
        View viewRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.composer_item_video, parent, false);
        return new ComposerVideoViewHolder(viewRoot);
    }

    protected void bindVideo(ComposerVideoInfo model, ComposerVideoViewHolder holder, int position) {
        holder.bind(model);
    }

    @Override
    public Class getModelType() {
        return ComposerVideoInfo.class;
    }
}
