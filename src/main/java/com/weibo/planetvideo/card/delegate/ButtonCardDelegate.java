/*
 * Binds ButtonCard models. The overrides supply the model class, the card_button layout, the
 * normal exposure type and a ButtonCardHolder, and binding passes each card to the holder.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.View;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.holder.ButtonCardHolder;
import com.weibo.planetvideo.card.model.ButtonCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

public class ButtonCardDelegate extends BaseCardDelegate<ButtonCard, ButtonCardHolder> {
    @Override
    protected int getExposedCardType() {
        return EXPOSED_CARD_TYPE_NORNAL;
    }

    @Override
    public Class getModelType() {
        return ButtonCard.class;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_button;
    }

    @Override
    protected ButtonCardHolder createViewHolder(View itemView, StatisticsContext weiboContext) {
        // The holder is given only the view; the statistics context is not passed to it.
        return new ButtonCardHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(ButtonCard data, ButtonCardHolder viewHolder, int position) {
        viewHolder.bindData(data);
    }
}
