/*
 * Binds FeedTitleCard models. The overrides supply the model class, the card_feed_title layout,
 * the normal exposure type and a FeedTitleCardHolder, and binding passes each card to the holder.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.View;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.holder.FeedTitleCardHolder;
import com.weibo.planetvideo.card.model.FeedTitleCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

public class FeedTitleCardDelegate extends BaseCardDelegate<FeedTitleCard,FeedTitleCardHolder> {
    @Override
    protected int getExposedCardType() {
        return EXPOSED_CARD_TYPE_NORNAL;
    }

    @Override
    public Class getModelType() {
        return FeedTitleCard.class;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.card_feed_title;
    }

    @Override
    protected FeedTitleCardHolder createViewHolder(View itemView, StatisticsContext weiboContext) {
        // The holder is given only the view, with no statistics context.
        return new FeedTitleCardHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(FeedTitleCard data, FeedTitleCardHolder viewHolder, int position) {
        viewHolder.bindData(data);
    }
}
