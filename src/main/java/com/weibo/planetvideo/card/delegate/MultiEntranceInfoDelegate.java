/*
 * Binds MultiEntranceInfoCard models. The overrides supply the model class, the
 * layout_multi_entrance_info layout, the normal exposure type and a MultiEntranceInfoHolder, and
 * binding passes each card to the holder.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.View;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.holder.MultiEntranceInfoHolder;
import com.weibo.planetvideo.card.model.MultiEntranceInfoCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

public class MultiEntranceInfoDelegate extends BaseCardDelegate<MultiEntranceInfoCard, MultiEntranceInfoHolder> {
    @Override
    protected int getExposedCardType() {
        return EXPOSED_CARD_TYPE_NORNAL;
    }

    @Override
    public Class getModelType() {
        return MultiEntranceInfoCard.class;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.layout_multi_entrance_info;
    }

    @Override
    protected MultiEntranceInfoHolder createViewHolder(View itemView, StatisticsContext weiboContext) {
        // The holder is given only the view; the statistics context is not passed to it.
        return new MultiEntranceInfoHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(MultiEntranceInfoCard data, MultiEntranceInfoHolder viewHolder, int position) {
        viewHolder.bindData(data);
    }
}
