/*
 * Delegate for the large-video card. It inflates card_large_video_info inside an
 * ExposedFrameLayout and creates a LargeVideoCardHolder with the statistics context. On bind it
 * calls holder.bindData. On unbind it calls holder.release and then the AdapterDelegate base
 * unbind, through protected hooks that subclasses may override.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.View;

import androidx.annotation.NonNull;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.holder.LargeVideoCardHolder;
import com.weibo.planetvideo.card.model.LargeVideoInfoCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

/**
 * 卡片 大视频
 */
public class LargeVideoInfoCardDelegate extends BaseCardDelegate<LargeVideoInfoCard, LargeVideoCardHolder> {

    @Override
    protected LargeVideoCardHolder createViewHolder(View view, StatisticsContext weiboContext) {
        return createCardHolder(view, weiboContext);
    }

    @Override
    protected void onBindViewHolder(@NonNull LargeVideoInfoCard card, @NonNull LargeVideoCardHolder baseCardHolder, int position) {
        bindCard(card, baseCardHolder, position);
    }

    @Override
    protected void onUnbindViewHolder(@NonNull LargeVideoCardHolder holder) {
        unbindCard(holder);
    }

    protected LargeVideoCardHolder createCardHolder(View view, StatisticsContext weiboContext) {
        // The holder receives the statistics context at creation time.
        return new LargeVideoCardHolder(view, weiboContext);
    }

    protected void bindCard(@NonNull LargeVideoInfoCard card, @NonNull LargeVideoCardHolder holder, int position) {
        holder.bindData(card);
    }

    protected void unbindCard(@NonNull LargeVideoCardHolder holder) {
        // Release happens before the base unbind. super targets AdapterDelegate, so this does not
        // loop back through onUnbindViewHolder.
        holder.release();
        super.onUnbindViewHolder(holder);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_large_video_info;
    }

    @Override
    public Class getModelType() {
        return LargeVideoInfoCard.class;
    }

    @Override
    protected int getExposedCardType() {
        // Wraps the card in ExposedFrameLayout.
        return EXPOSED_CARD_TYPE_VIDEO ;
    }
}
