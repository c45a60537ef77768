/*
 * Supplies follow-feed rows for RecommendData items whose type is exactly "video", and refuses
 * other RecommendData items in isForViewType. Each accepted item is shown by a LargeVideoHolder,
 * which binds the item's VideoInfo.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.feed.page.HomePage;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

public class FollowLargeVideoAdapter extends AdapterDelegate {

    @Override
    protected boolean isForViewType(Object data, int position) {
        return isVideoType((RecommendData) data, position);
    }

    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return inflateHolder(parent);
    }

    @Override
    protected void onBindViewHolder(Object data, WeiboViewHolder holder, int position) {
        bindLargeVideo((RecommendData) data, (LargeVideoHolder) holder, position);
    }

    @Override
    public Class getModelType() {
        return RecommendData.class;
    }

    /**
     * A null or empty type returns false before equals runs, so a missing type never throws here.
     * The comparison is case-sensitive, so "Video" is refused.
     */
    protected boolean isVideoType(RecommendData model, int position) {
        if (TextUtils.isEmpty(model.getType())) {
            return false;
        }
        return model.getType().equals("video");
    }

    protected LargeVideoHolder inflateHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_large_video_item,
                parent, false);
        return new LargeVideoHolder(view);
    }


    /**
     * Passing hasThreshold false with the FOLLOW tab makes the holder show the creation time and
     * any comment count above zero, leave out the like count, and offer no report item in its more
     * dialog.
     */
    protected void bindLargeVideo(RecommendData model, LargeVideoHolder holder, int position) {
        holder.bind(model.getVideoInfo(), false, HomePage.HomeTabType.FOLLOW, position);
    }

}
