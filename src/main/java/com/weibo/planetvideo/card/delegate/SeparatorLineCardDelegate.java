/*
 * Binds SeparatorLineCard models. The overrides supply the model class, the card_separator_line
 * layout, the normal exposure type and a SeparatorLineCardHolder, and binding passes each card to
 * the holder.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.View;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.holder.SeparatorLineCardHolder;
import com.weibo.planetvideo.card.model.SeparatorLineCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

public class SeparatorLineCardDelegate extends BaseCardDelegate<SeparatorLineCard,SeparatorLineCardHolder>{
    @Override
    protected int getExposedCardType() {
        return EXPOSED_CARD_TYPE_NORNAL;
    }

    @Override
    public Class getModelType() {
        return SeparatorLineCard.class;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.card_separator_line;
    }

    @Override
    protected SeparatorLineCardHolder createViewHolder(View itemView, StatisticsContext weiboContext) {
        // The holder is given only the view; the statistics context is not passed to it.
        return new SeparatorLineCardHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(SeparatorLineCard data, SeparatorLineCardHolder viewHolder, int position) {
        viewHolder.bindData(data);
    }
}
