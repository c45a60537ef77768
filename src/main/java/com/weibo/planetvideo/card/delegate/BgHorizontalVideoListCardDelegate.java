/*
 * Binds BgHorizontalVideoListCard models. The overrides supply the model class, the
 * card_bg_horizontal_video_list layout, the video-list exposure type and a
 * BgHorizontalVideoListCardHolder that receives each card when it is bound.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.View;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.holder.BgHorizontalVideoListCardHolder;
import com.weibo.planetvideo.card.model.BgHorizontalVideoListCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

public class BgHorizontalVideoListCardDelegate extends BaseCardDelegate<BgHorizontalVideoListCard, BgHorizontalVideoListCardHolder> {
    @Override
    protected int getExposedCardType() {
        // Reports the video-list exposure type rather than the normal one.
        return EXPOSED_CARD_TYPE_VIDEO_LIST;
    }

    @Override
    public Class getModelType() {
        return BgHorizontalVideoListCard.class;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.card_bg_horizontal_video_list;
    }

    @Override
    protected BgHorizontalVideoListCardHolder createViewHolder(View itemView, StatisticsContext weiboContext) {
        // The holder is given only the view, with no statistics context, and binding passes the
        // card without its position.
        return new BgHorizontalVideoListCardHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(BgHorizontalVideoListCard data, BgHorizontalVideoListCardHolder viewHolder, int position) {
        viewHolder.bindData(data);
    }

}
