/*
 * Builds the view holder for every custom-layout card type. The subclass's layout is inflated and
 * then wrapped in a container frame, chosen by the subclass's exposure type. Subclasses supply
 * three things: the layout id, a holder factory and the exposure type. onCreateViewHolder combines
 * them and hands the wrapper, not the inflated layout, to createViewHolder together with the
 * statistics context from getWeiboContext.
 */
package com.weibo.planetvideo.card.delegate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.card.holder.BaseCardHolder;
import com.weibo.planetvideo.card.model.BaseCard;
import com.weibo.planetvideo.feed.view.ExposedFrameLayout;
import com.weibo.planetvideo.feed.view.ExposedListFrameLayout;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

/**
 * 自定义布局的卡片继承这个类
 */
public abstract class BaseCardDelegate<T extends BaseCard, VH extends BaseCardHolder> extends AdapterDelegate<T, VH> {
    /**
     * Overwritten on every onCreateViewHolder call, so it only refers to the most recently created
     * wrapper, not to the wrapper of any particular bound holder.
     */
    protected FrameLayout cardView;

    /**
     * 曝光卡片类型
     */
    public static final int EXPOSED_CARD_TYPE_NORNAL = 0;
    /**
     * Values returned by getExposedCardType; any value other than 1 or 2 falls through to a plain
     * FrameLayout.
     */
    public static final int EXPOSED_CARD_TYPE_VIDEO = 1;
    public static final int EXPOSED_CARD_TYPE_VIDEO_LIST = 2;

    protected abstract int getLayoutId();

    protected abstract VH createViewHolder(View view, StatisticsContext weiboContext);

    protected abstract int getExposedCardType();

    @Override
    protected VH onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false, so the layout gets parent-derived params but is not added to the
        // RecyclerView; it is added to the wrapper below instead.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);

        int type = getExposedCardType();
        if (type == EXPOSED_CARD_TYPE_VIDEO) {
            cardView = new ExposedFrameLayout(parent.getContext());
        } else if (type == EXPOSED_CARD_TYPE_VIDEO_LIST) {
            cardView = new ExposedListFrameLayout(parent.getContext());
        } else {
            cardView = new FrameLayout(parent.getContext());
        }

        // The wrapper becomes the RecyclerView item, so it needs RecyclerView params: full width,
        // with height wrapping the card content.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardView.setLayoutParams(layoutParams);
        cardView.addView(view);

        // The holder's itemView is the wrapper, so holder lookups by id search through it into the
        // inflated layout.
        return createViewHolder(cardView, getWeiboContext());
    }
}
