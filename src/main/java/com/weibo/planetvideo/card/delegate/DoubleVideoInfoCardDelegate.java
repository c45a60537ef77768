/*
 * Delegate for the double-video card. It inflates card_double_video_info inside an
 * ExposedListFrameLayout wrapper, creates a DoubleVideoCardHolder and binds it through
 * holder.bindData. createViewHolder and onBindViewHolder only forward to the protected
 * createCardHolder and bindCard, which a subclass can override to change the holder or the binding
 * without touching the base plumbing.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.View;

import androidx.annotation.NonNull;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.holder.DoubleVideoCardHolder;
import com.weibo.planetvideo.card.model.DoubleVideoInfoCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

/**
 * 卡片 双视频
 */
public class DoubleVideoInfoCardDelegate extends BaseCardDelegate<DoubleVideoInfoCard, DoubleVideoCardHolder> {

    @Override
    protected DoubleVideoCardHolder createViewHolder(View view, StatisticsContext weiboContext) {
        return createCardHolder(view, weiboContext);
    }

    @Override
    protected void onBindViewHolder(@NonNull DoubleVideoInfoCard card, @NonNull DoubleVideoCardHolder baseCardHolder, int position) {
        bindCard(card, baseCardHolder, position);
    }


    /**
     * The statistics context is accepted but not handed to this holder's constructor.
     */
    protected DoubleVideoCardHolder createCardHolder(View view, StatisticsContext weiboContext) {
        return new DoubleVideoCardHolder(view);
    }

    protected void bindCard(@NonNull DoubleVideoInfoCard card, @NonNull DoubleVideoCardHolder holder, int position) {
        holder.bindData(card);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_double_video_info;
    }

    @Override
    public Class getModelType() {
        return DoubleVideoInfoCard.class;
    }

    @Override
    protected int getExposedCardType() {
        // Selects the list variant of the exposure wrapper in BaseCardDelegate.onCreateViewHolder.
        return EXPOSED_CARD_TYPE_VIDEO_LIST ;
    }
}
