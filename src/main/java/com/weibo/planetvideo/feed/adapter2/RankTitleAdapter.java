/*
 * Shows a RankTitleModel as a one-line title row. As a LayoutDelegate it only names
 * rank_title_layout through getLayoutId and gets back an ItemViewHolder. Binding writes the
 * model's title into the rank_title TextView.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.RankTitleModel;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;

public class RankTitleAdapter extends LayoutDelegate<RankTitleModel> {
    @Override
    protected void onBindViewHolder(RankTitleModel item, ItemViewHolder viewHolder, int position) {
        bindRankTitle(item, viewHolder, position);
    }

    /**
     * The TextView is looked up with findViewById on every bind rather than cached. A null title
     * shows as empty text, because TextView.setText treats null as empty.
     */
    protected void bindRankTitle(RankTitleModel item, ItemViewHolder viewHolder, int position) {
        ((TextView)(viewHolder.itemView.findViewById(R.id.rank_title))).setText(item.title);
    }

    @Override
    public Class getModelType() {
        return RankTitleModel.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.rank_title_layout;
    }
}
