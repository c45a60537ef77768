/*
 * Delegate for the title-with-button card: inflates card_title_with_button inside a plain
 * FrameLayout wrapper and creates a TitleWithButtonHolder. Binding goes through holder.bindCard
 * rather than bindData. createViewHolder and onBindViewHolder forward to overridable protected
 * hooks, and no unbind hook is overridden here.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.View;

import androidx.annotation.NonNull;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.holder.TitleWithButtonHolder;
import com.weibo.planetvideo.card.model.TitleWithButtonCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

/**
 * 带有一个按钮的Title卡片
 */
public class TitleWithButtonCardDelegate extends BaseCardDelegate<TitleWithButtonCard, TitleWithButtonHolder> {

    @Override
    protected TitleWithButtonHolder createViewHolder(View view, StatisticsContext weiboContext) {
        return createCardHolder(view, weiboContext);
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleWithButtonCard card, @NonNull TitleWithButtonHolder baseCardHolder, int position) {
        bindCard(card, baseCardHolder, position);
    }

    protected TitleWithButtonHolder createCardHolder(View view, StatisticsContext weiboContext) {
        // The statistics context is not passed to this holder.
        return new TitleWithButtonHolder(view);
    }

    protected void bindCard(@NonNull TitleWithButtonCard card, @NonNull TitleWithButtonHolder holder, int position) {
        holder.bindCard(card);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_title_with_button;
    }

    @Override
    public Class getModelType() {
        return TitleWithButtonCard.class;
    }

    @Override
    protected int getExposedCardType() {
        // Normal exposure type, so BaseCardDelegate wraps the card in a plain FrameLayout.
        return EXPOSED_CARD_TYPE_NORNAL ;
    }
}
