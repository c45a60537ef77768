/*
 * Binds TextCard models. The overrides supply the model class, the card_text layout, the normal
 * exposure type and a TextCardHolder, and binding passes each card to the holder.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.View;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.holder.TextCardHolder;
import com.weibo.planetvideo.card.model.TextCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

public class TextCardDelegate extends BaseCardDelegate<TextCard, TextCardHolder> {
    @Override
    protected int getExposedCardType() {
        return EXPOSED_CARD_TYPE_NORNAL;
    }

    @Override
    public Class getModelType() {
        return TextCard.class;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.card_text;
    }

    @Override
    protected TextCardHolder createViewHolder(View itemView, StatisticsContext weiboContext) {
        // The holder is given only the view; the statistics context is not passed to it.
        return new TextCardHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(TextCard data, TextCardHolder viewHolder, int position) {
        viewHolder.bindData(data);
    }

}
