/*
 * Shows a card holding a horizontally scrolling list of videos, backed by AvatarVideoCardAdapter.
 * The list and adapter are created once per holder. Each bind applies the card style, rewinds the
 * list if it already had content, replaces the adapter data and installs a click handler. A click
 * runs the card's common actions and then opens the clicked video.
 */
package com.weibo.planetvideo.card.holder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.AvatarVideoCardAdapter;
import com.weibo.planetvideo.card.actions.CardActionHelper;
import com.weibo.planetvideo.card.model.BgHorizontalVideoListCard;
import com.weibo.planetvideo.utils.channel.PageNavigator;

/**
 * “有背景横向大图列表” Card 的 Holder
 */
public class BgHorizontalVideoListCardHolder extends BaseCardHolder {

    private final RecyclerView mRecyclerView;
    private final AvatarVideoCardAdapter mAdapter;

    public BgHorizontalVideoListCardHolder(View itemView) {
        super(itemView);
        mRecyclerView = itemView.findViewById(R.id.id_recyclerview_horizontal);
        // The orientation is switched to horizontal before the manager is attached.
        LinearLayoutManager linerLayout = new LinearLayoutManager(itemView.getContext());
        linerLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linerLayout);
        mAdapter = new AvatarVideoCardAdapter(itemView.getContext());
        mRecyclerView.setAdapter(mAdapter);
    }

    public void bindData(BgHorizontalVideoListCard card) {
        // Incomplete card data returns early, so a reused holder keeps showing its previous list.
        if (card == null || card.getData() == null || card.getData().getShow_list() == null) {
            return;
        }
        initBaseCardStyle(card.getCardStyle());
        // A recycled holder may be scrolled; rewinding makes the new list start at its first item.
        if (mAdapter.getItemCount() > 0) {
            mRecyclerView.scrollToPosition(0);
        }
        mAdapter.setData(getWeiboContext(), card.getData().getShow_list(), card.getCardStyle());
        // Replaced on every bind; the item is read from the adapter at click time, so it reflects
        // the data of the latest bind.
        mAdapter.setOnItemClickListener((view, position) -> {
                    CardActionHelper.performActions(getWeiboContext(), "common_action", mAdapter.getItem(position), card);
                    PageNavigator.openVideo(getWeiboContext(), mAdapter.getItem(position));
                }
        );
    }
}
