/*
 * Binds CommonUserCard models. The overrides supply the card_common_user layout, the normal
 * exposure type, the model class and a CommonUserCardHolder built with the delegate's statistics
 * context.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.View;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.holder.CommonUserCardHolder;
import com.weibo.planetvideo.card.model.CommonUserCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

public class CommonUserCardDelegate extends BaseCardDelegate<CommonUserCard,CommonUserCardHolder>{

    @Override
    protected int getLayoutId() {
        return R.layout.card_common_user;
    }

    @Override
    protected int getExposedCardType() {
        return EXPOSED_CARD_TYPE_NORNAL;
    }

    @Override
    public Class getModelType() {
        return CommonUserCard.class;
    }

    @Override
    protected CommonUserCardHolder createViewHolder(View itemView, StatisticsContext weiboContext) {
        // The holder is built with the delegate's getWeiboContext() value.
        return new CommonUserCardHolder(itemView,getWeiboContext());
    }

    @Override
    protected void onBindViewHolder(CommonUserCard data, CommonUserCardHolder viewHolder, int position) {
        // The holder also receives the adapter position.
        viewHolder.bindData(data,position);
    }
}
