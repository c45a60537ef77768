/*
 * Delegate for the friends-like card, wrapped in an ExposedFrameLayout and backed by
 * FriendsLikeCardHolder, which receives the statistics context. Binding first gives the embedded
 * FriendsLikeView the delegate's current context, then binds the card. Unbinding releases the
 * holder before the base unbind runs. As in the other delegates, the overrides forward to
 * protected hooks that subclasses can replace.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.View;

import androidx.annotation.NonNull;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.holder.FriendsLikeCardHolder;
import com.weibo.planetvideo.card.model.FriendsLikeInfoCard;
import com.weibo.planetvideo.card.view.FriendsLikeView;
import com.weibo.planetvideo.framework.base.StatisticsContext;

/**
 * 卡片 好友喜欢
 */
public class FriendsLikeInfoCardDelegate extends BaseCardDelegate<FriendsLikeInfoCard, FriendsLikeCardHolder> {

    @Override
    protected FriendsLikeCardHolder createViewHolder(View view, StatisticsContext weiboContext) {
        return createCardHolder(view, weiboContext);
    }

    @Override
    protected void onBindViewHolder(@NonNull FriendsLikeInfoCard card, @NonNull FriendsLikeCardHolder holder, int position) {
        bindCard(card, holder, position);
    }

    @Override
    protected void onUnbindViewHolder(@NonNull FriendsLikeCardHolder holder) {
        unbindCard(holder);
    }

    /**
     * Unlike the double-video holder, this holder is constructed with the statistics context.
     */
    protected FriendsLikeCardHolder createCardHolder(View view, StatisticsContext weiboContext) {
        return new FriendsLikeCardHolder(view, weiboContext);
    }

    protected void bindCard(@NonNull FriendsLikeInfoCard card, @NonNull FriendsLikeCardHolder holder, int position) {
        // The view is looked up on every bind, and its context is set before holder.bindCard, so
        // it is in place when the holder binds the data.
        FriendsLikeView video = holder.itemView.findViewById(R.id.friends_like_view);
        video.setStatisticsContext(getWeiboContext());
        holder.bindCard(card);
    }

    /**
     * The holder is released first. super here resolves to AdapterDelegate's onUnbindViewHolder,
     * not this class's override, so there is no recursion back into unbindCard.
     */
    protected void unbindCard(@NonNull FriendsLikeCardHolder holder) {
        holder.release();
        super.onUnbindViewHolder(holder);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_friends_like_info;
    }

    @Override
    public Class getModelType() {
        return FriendsLikeInfoCard.class;
    }

    @Override
    protected int getExposedCardType() {
        // Selects the single-video exposure wrapper.
        return EXPOSED_CARD_TYPE_VIDEO;
    }
}
