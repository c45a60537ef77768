/*
 * Delegate for the search bar card: inflates card_search_bar in a plain FrameLayout wrapper, since
 * the exposure type is normal. It creates a SearchBarCardHolder without the statistics context and
 * binds through holder.bindData. The overrides forward to protected createCardHolder and bindCard
 * so that subclasses can change either step.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.View;

import androidx.annotation.NonNull;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.holder.SearchBarCardHolder;
import com.weibo.planetvideo.card.model.SearchBarCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

/**
 * 搜索栏卡片
 */
public class SearchBarCardDelegate extends BaseCardDelegate<SearchBarCard, SearchBarCardHolder> {
    @Override
    protected SearchBarCardHolder createViewHolder(View view, StatisticsContext weiboContext) {
        return createCardHolder(view, weiboContext);
    }

    @Override
    protected void onBindViewHolder(@NonNull SearchBarCard card, @NonNull SearchBarCardHolder baseCardHolder, int position) {
        bindCard(card, baseCardHolder, position);
    }

    protected SearchBarCardHolder createCardHolder(View view, StatisticsContext weiboContext) {
        return new SearchBarCardHolder(view);
    }

    protected void bindCard(@NonNull SearchBarCard card, @NonNull SearchBarCardHolder holder, int position) {
        holder.bindData(card);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_search_bar;
    }

    @Override
    public Class getModelType() {
        return SearchBarCard.class;
    }

    @Override
    protected int getExposedCardType() {
        // Normal type gives a plain FrameLayout wrapper with no exposure tracking view.
        return EXPOSED_CARD_TYPE_NORNAL ;
    }
}
