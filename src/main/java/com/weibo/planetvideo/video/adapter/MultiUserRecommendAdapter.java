/*
 * Binds a follow-result model to a multi-user recommendation card, and drops that card from the
 * list when the card's listener fires. The adapter manager matches rows to FollowResultData
 * through getModelType. onBindViewHolder then casts and hands off to bindUsers, which gives the
 * view its statistics context, the model's data and a removal callback.
 */
package com.weibo.planetvideo.video.adapter;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.view.MultiUserRecommendView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.video.model.FollowResultData;

public class MultiUserRecommendAdapter extends LayoutDelegate {

    @Override
    protected void onBindViewHolder(Object model, WeiboViewHolder holder, int position) {
        bindUsers((FollowResultData) model, (ItemViewHolder) holder, position);
    }

    @Override
    public Class getModelType() {
        return FollowResultData.class;
    }

    protected void bindUsers(FollowResultData model, ItemViewHolder holder, int position) {
        MultiUserRecommendView userRecommendView = (MultiUserRecommendView) holder.findView(R.id.multi_user_recommend_view);
        userRecommendView.setStatisticsProvider(getWeiboContext());
        userRecommendView.setData(model.data);
        // Removes this card from the list once the listener fires
        userRecommendView.setListener(() -> {
            AdapterManager.Editor editor = getAdapterManager().getEditor();
            // The index is looked up when the listener fires rather than taken from the bound
            // position, because earlier removals may have shifted this row since it was bound. A
            // negative result skips both the removal and the notification.
            int index = editor.indexOf(model);
            if (index >= 0) {
                editor.removeAt(index);
                // Removing through the editor and notifying at the same index keeps the list data
                // and the shown rows in step.
                editor.notifyItemRemoved(index);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recommend_multi_user;
    }

}
