/*
 * Binds HorizontalVideoListCard models. The overrides supply the model class, the
 * card_horizontal_video_list layout, the video-list exposure type and a
 * HorizontalVideoListCardHolder that receives each card when it is bound.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.View;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.holder.HorizontalVideoListCardHolder;
import com.weibo.planetvideo.card.model.HorizontalVideoListCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

public class HorizontalVideoListCardDelegate extends BaseCardDelegate<HorizontalVideoListCard, HorizontalVideoListCardHolder> {
    @Override
    protected int getExposedCardType() {
        // Reports the video-list exposure type rather than the normal one.
        return EXPOSED_CARD_TYPE_VIDEO_LIST;
    }

    @Override
    public Class getModelType() {
        return HorizontalVideoListCard.class;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.card_horizontal_video_list;
    }

    @Override
    protected HorizontalVideoListCardHolder createViewHolder(View itemView, StatisticsContext weiboContext) {
        // The holder is given only the view, with no statistics context, and binding passes the
        // card without its position.
        return new HorizontalVideoListCardHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(HorizontalVideoListCard data, HorizontalVideoListCardHolder viewHolder, int position) {
        viewHolder.bindData(data);
    }

}
