/*
 * Shows a card's user series data in a horizontal RecyclerView built once in the constructor. Each
 * bind applies the base style, resets the scroll position and passes the data, the card style and
 * the card itself to the adapter.
 */
package com.weibo.planetvideo.card.holder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.UserSeriesAdapter;
import com.weibo.planetvideo.card.model.MultiUserSeriesCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

public class MultiUserSeriesCardHolder extends BaseCardHolder {

    private final RecyclerView mRecyclerView;
    private final UserSeriesAdapter mAdapter;

    public MultiUserSeriesCardHolder(View itemView, StatisticsContext weiboContext) {
        super(itemView);
        // The context is stored on the holder as well as passed directly to the adapter below.
        setWeiboContext(weiboContext);
        mRecyclerView = itemView.findViewById(R.id.id_recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new UserSeriesAdapter(weiboContext);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void bindData(MultiUserSeriesCard cardModel) {
        // Null input returns early, so the adapter keeps its previous data.
        if (cardModel == null || cardModel.getData() == null) {
            return;
        }

        initBaseCardStyle(cardModel.getCardStyle());

        // A reused holder scrolls back to the first item before its data is replaced.
        if (mAdapter.getItemCount() > 0) {
            mRecyclerView.scrollToPosition(0);
        }

        mAdapter.setData(cardModel.getData(), cardModel.getCardStyle(), cardModel);
    }
}
