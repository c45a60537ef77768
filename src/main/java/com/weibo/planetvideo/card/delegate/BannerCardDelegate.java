/*
 * Binds BannerCard models. The overrides give the base delegate the model class, the card_banner
 * layout, the normal exposure type and a BannerCardHolder, and binding hands each card with its
 * position to the holder.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.View;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.holder.BannerCardHolder;
import com.weibo.planetvideo.card.model.BannerCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

public class BannerCardDelegate extends BaseCardDelegate<BannerCard, BannerCardHolder> {
    @Override
    protected int getExposedCardType() {
        return EXPOSED_CARD_TYPE_NORNAL;
    }

    @Override
    public Class getModelType() {
        return BannerCard.class;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.card_banner;
    }

    @Override
    protected BannerCardHolder createViewHolder(View itemView, StatisticsContext weiboContext) {
        // The holder is built with the delegate's own getWeiboContext() value.
        return new BannerCardHolder(itemView, getWeiboContext());
    }

    @Override
    protected void onBindViewHolder(BannerCard data, BannerCardHolder viewHolder, int position) {
        viewHolder.bindData(data, position);
    }


}
