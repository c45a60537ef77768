/*
 * Supplies the list's banner row: it builds a BannerViewHolder from the item_image_banner layout
 * and binds FeedBannerData to it. The overrides only cast their arguments and forward to the
 * protected inflateBanner and bindBanner, so a subclass can replace either step.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.star.FeedBannerData;
import com.weibo.planetvideo.feed.view.BannerViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

public class FeedBannerAdapter extends AdapterDelegate {

    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return inflateBanner(parent);
    }

    @Override
    protected void onBindViewHolder(Object data, WeiboViewHolder holder, int position) {
        bindBanner((FeedBannerData) data, (BannerViewHolder) holder, position);
    }

    @Override
    public Class getModelType() {
        return FeedBannerData.class;
    }

    protected BannerViewHolder inflateBanner(ViewGroup parent) {
        // Inflating with attachToRoot false leaves adding the view to the list itself, while the
        // parent still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_banner, parent, false);
        // The holder gets the delegate's weibo context at creation.
        return new BannerViewHolder(view, getWeiboContext());
    }

    protected void bindBanner(FeedBannerData model, BannerViewHolder holder, int position) {
        holder.bind(model, position);
    }

}
