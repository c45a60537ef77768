/*
 * Adapter delegate for PublishItemInfo items. It shares the composer_item_publish layout and
 * ManageItemHolder with DraftAdapter but binds through bindPublishItem. This delegate does not
 * override the payload bind.
 */
package com.weibo.planetvideo.composer.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.model.PublishItemInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

public class PublishItemAdapter extends AdapterDelegate {

    @Override
    protected void onBindViewHolder(Object item, WeiboViewHolder viewHolder, int position) {
        bindItem((PublishItemInfo) item, (ManageItemHolder) viewHolder, position);
    }

    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return createItemViewHolder(parent);
    }

    protected ManageItemHolder createItemViewHolder(ViewGroup parent) {
        View viewRoot = LayoutInflater.from(BaseApp.getApp()).inflate(R.layout.composer_item_publish, parent, false);
        ManageItemHolder holder = new ManageItemHolder(viewRoot);
        // Set once when the holder is created, so its actions go to the adapter manager returned
        // by this delegate.
        holder.setActionHandler(getAdapterManager());
        return holder;
    }

    protected void bindItem(PublishItemInfo model, ManageItemHolder holder, int position) {
        holder.bindPublishItem(model);

    }

    @Override
    public Class getModelType() {
        return PublishItemInfo.class;
    }
}
