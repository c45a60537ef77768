/*
 * Shows a card's blogger series data in a horizontal RecyclerView built once in the constructor.
 * Each bind applies the base style, resets the scroll position and passes the data, the card style
 * and the card itself to the adapter, which handles the items from there.
 */
package com.weibo.planetvideo.card.holder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.BloggerSeriesCardAdapter;
import com.weibo.planetvideo.card.model.MultiBloggerSeriesCard;
import com.weibo.planetvideo.framework.base.StatisticsContext;

public class MultiBloggerSeriesCardHolder extends BaseCardHolder {

    private final RecyclerView mRecyclerView;
    private final BloggerSeriesCardAdapter mAdapter;

    public MultiBloggerSeriesCardHolder(View itemView, StatisticsContext weiboContext) {
        super(itemView);
        // This must come before the adapter is built, because the adapter takes getWeiboContext()
        // at construction.
        setWeiboContext(weiboContext);
        mRecyclerView = itemView.findViewById(R.id.id_recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new BloggerSeriesCardAdapter(getWeiboContext());
        mRecyclerView.setAdapter(mAdapter);
    }

    public void bindData(MultiBloggerSeriesCard cardModel) {
        // Null input returns early, leaving the adapter's previous data in place.
        if (cardModel == null || cardModel.getData() == null) {
            return;
        }

        initBaseCardStyle(cardModel.getCardStyle());

        // The list is scrolled to the start only when it already holds items, so a reused holder
        // does not open new data at an old offset.
        if (mAdapter.getItemCount() > 0) {
            mRecyclerView.scrollToPosition(0);
        }
        mAdapter.setData(cardModel.getData(), cardModel.getCardStyle(), cardModel);
    }
}
