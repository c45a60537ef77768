/*
 * Binds MultiBloggerSeriesCard models. The overrides supply the card_multi_blogger_series layout,
 * the normal exposure type, the model class and a MultiBloggerSeriesCardHolder built with the
 * delegate's statistics context.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.View;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.holder.MultiBloggerSeriesCardHolder;
import com.weibo.planetvideo.card.model.MultiBloggerSeriesCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

public class MultiBloggerSeriesCardDelegate extends BaseCardDelegate<MultiBloggerSeriesCard,MultiBloggerSeriesCardHolder> {
    @Override
    protected int getLayoutId() {
        return R.layout.card_multi_blogger_series;
    }

    @Override
    protected int getExposedCardType() {
        return EXPOSED_CARD_TYPE_NORNAL;
    }

    @Override
    public Class getModelType() {
        return MultiBloggerSeriesCard.class;
    }

    @Override
    protected MultiBloggerSeriesCardHolder createViewHolder(View itemView, StatisticsContext weiboContext) {
        // The holder is built with the delegate's getWeiboContext() value.
        return new MultiBloggerSeriesCardHolder(itemView,getWeiboContext());
    }

    @Override
    protected void onBindViewHolder(MultiBloggerSeriesCard data, MultiBloggerSeriesCardHolder viewHolder, int position) {
        // Only the card is passed on bind, not its position.
        viewHolder.bindData(data);
    }
}
