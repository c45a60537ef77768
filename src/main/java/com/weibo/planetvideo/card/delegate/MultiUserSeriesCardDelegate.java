/*
 * Binds MultiUserSeriesCard models. The overrides supply the card_multi_user_series layout, the
 * normal exposure type, the model class and a MultiUserSeriesCardHolder built with the delegate's
 * statistics context.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.View;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.holder.MultiUserSeriesCardHolder;
import com.weibo.planetvideo.card.model.MultiUserSeriesCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

public class MultiUserSeriesCardDelegate extends BaseCardDelegate<MultiUserSeriesCard,MultiUserSeriesCardHolder> {

    @Override
    protected int getLayoutId() {
        return R.layout.card_multi_user_series;
    }

    @Override
    protected int getExposedCardType() {
        return EXPOSED_CARD_TYPE_NORNAL;
    }

    @Override
    public Class getModelType() {
        return MultiUserSeriesCard.class;
    }

    @Override
    protected MultiUserSeriesCardHolder createViewHolder(View itemView, StatisticsContext weiboContext) {
        // The holder is built with the delegate's getWeiboContext() value.
        return new MultiUserSeriesCardHolder(itemView,getWeiboContext());
    }

    @Override
    protected void onBindViewHolder(MultiUserSeriesCard data, MultiUserSeriesCardHolder viewHolder, int position) {
        // Only the card is passed on bind, not its position.
        viewHolder.bindData(data);
    }
}
