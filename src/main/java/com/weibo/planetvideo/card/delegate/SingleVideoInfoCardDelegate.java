/*
 * Binds SingleVideoInfoCard models. The overrides supply the model class, the
 * card_single_video_info layout, the single-video exposure type and a SingleVideoInfoCardHolder
 * that receives each card when it is bound.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.View;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.holder.SingleVideoInfoCardHolder;
import com.weibo.planetvideo.card.model.SingleVideoInfoCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

public class SingleVideoInfoCardDelegate extends BaseCardDelegate<SingleVideoInfoCard, SingleVideoInfoCardHolder> {
    @Override
    protected int getExposedCardType() {
        // Reports the single-video exposure type rather than the normal or list one.
        return EXPOSED_CARD_TYPE_VIDEO;
    }

    @Override
    public Class getModelType() {
        return SingleVideoInfoCard.class;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.card_single_video_info;
    }

    @Override
    protected SingleVideoInfoCardHolder createViewHolder(View itemView, StatisticsContext weiboContext) {
        // The holder is given only the view, with no statistics context.
        return new SingleVideoInfoCardHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(SingleVideoInfoCard data, SingleVideoInfoCardHolder viewHolder, int position) {
        viewHolder.bindData(data);
    }

}
