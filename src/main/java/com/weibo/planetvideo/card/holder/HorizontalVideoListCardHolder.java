/*
 * Shows a card's show_list in a horizontal RecyclerView whose layout manager and adapter are
 * created once in the constructor and reused on every bind. Each bind resets the scroll position,
 * hands the list and card style to the adapter, and installs a click listener. That listener
 * reports a common action for the tapped item and opens it as a video.
 */
package com.weibo.planetvideo.card.holder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.HorizontalVideoCardAdapter;
import com.weibo.planetvideo.card.actions.CardActionHelper;
import com.weibo.planetvideo.card.model.HorizontalVideoListCard;
import com.weibo.planetvideo.utils.channel.PageNavigator;

public class HorizontalVideoListCardHolder extends BaseCardHolder {

    private final RecyclerView mRecyclerView;
    private final HorizontalVideoCardAdapter mAdapter;

    public HorizontalVideoListCardHolder(View itemView) {
        super(itemView);
        mRecyclerView = itemView.findViewById(R.id.id_recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new HorizontalVideoCardAdapter(itemView.getContext());
        mRecyclerView.setAdapter(mAdapter);
    }

    public void bindData(HorizontalVideoListCard cardModel) {
        // A null show_list hides the list and drops the click handler bound before.
        if (cardModel == null || cardModel.getData() == null || cardModel.getData().getShow_list() == null) {
            mRecyclerView.setVisibility(View.GONE);
            mAdapter.setOnItemClickListener(null);
            return;
        }
        mRecyclerView.setVisibility(View.VISIBLE);

        initBaseCardStyle(cardModel.getCardStyle());

        // A recycled holder is scrolled back to the start before it gets new data, so the new list
        // does not appear at the old list's offset.
        if (mAdapter.getItemCount() > 0) {
            mRecyclerView.scrollToPosition(0);
        }

        mAdapter.setData(cardModel.getData().getShow_list(), cardModel.getCardStyle());
        mAdapter.setOnItemClickListener((view, position) -> {
            // The item is looked up by position at click time, so it comes from the adapter's
            // current data.
            CardActionHelper.performActions(getWeiboContext(), "common_action", mAdapter.getItem(position), cardModel);
            PageNavigator.openVideo(getWeiboContext(), mAdapter.getItem(position));
        });

    }
}
