/*
 * Binds a card holding up to two videos shown side by side in equal-width slots. The constructor
 * builds exactly two item views with weight 1 inside the container. bindData applies the base
 * style, sets the gap between slots, drops null entries from the card's video list, hands the list
 * to the exposure layout when the item view is one, and fills the first one or two slots. Slots
 * without a video stay INVISIBLE, so they still take up their half of the row.
 */
package com.weibo.planetvideo.card.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.model.DoubleVideoInfoCard;
import com.weibo.planetvideo.card.model.style.BaseItemStyle;
import com.weibo.planetvideo.card.view.DoubleVideoInfoCardItem;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.view.ExposedListFrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DoubleVideoCardHolder extends BaseCardHolder {

    public final LinearLayout container;
    /**
     * Always two entries, created in the constructor in left-to-right order.
     */
    public List<DoubleVideoInfoCardItem> items;

    public DoubleVideoCardHolder(View itemView) {
        super(itemView);

        container = (LinearLayout) itemView.findViewById(R.id.ll_video_info_container);
        items = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            DoubleVideoInfoCardItem itemCover = new DoubleVideoInfoCardItem(container.getContext());
            // Width 0 with weight 1 splits the container's width evenly between the two slots.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            itemCover.setLayoutParams(lp);
            container.addView(itemCover);
            items.add(itemCover);
        }
    }


    public void bindData(DoubleVideoInfoCard cardData) {
        // Nothing is changed when the card, its data or its list is missing; the view keeps its
        // previous binding.
        if (cardData == null || cardData.getData() == null || cardData.getData().getShow_list() == null) {
            return;
        }
        initBaseCardStyle(cardData.getCardStyle());

        BaseItemStyle ituemStyle = null;
        // Default gap is 12 dp; an itemStyle replaces it with its itemGap, e.g. itemGap 8 at
        // density 2 gives 16 px.
        int gap = (int) (12 * mDensity);
        if (cardData.getCardStyle() != null && cardData.getCardStyle().itemStyle != null) {
            ituemStyle = cardData.getCardStyle().itemStyle;
            gap = (int) (cardData.getCardStyle().itemStyle.itemGap * mDensity);
        }

        for (int i = 0; i < items.size(); i++) {
            DoubleVideoInfoCardItem item = items.get(i);

            item.setWeiboContext(weiboContext);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
            // Only slots after the first get the gap as their left margin.
            if (i > 0) {
                lp.leftMargin = gap;
            }
            item.setLayoutParams(lp);
            // Every slot is hidden first, so a slot that showed a video in an earlier binding is
            // blank now while still keeping its space.
            item.setVisibility(View.INVISIBLE);
        }

        List<VideoInfo> videoListData = cardData.getData().getShow_list();
        // Runs before exposure and counting so both see the list without nulls; it edits the
        // card's own list in place.
        removeNullItems(videoListData);
        if (itemView instanceof ExposedListFrameLayout) {
            ((ExposedListFrameLayout) itemView).setData(videoListData, getWeiboContext());
        }

        // Example: three videos give realCount 2; one video fills only the left slot and leaves
        // the right one invisible.
        int realCount = Math.min(2, videoListData.size());
        if (videoListData.isEmpty()) {
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            for (int i = 0; i < realCount; i++) {
                DoubleVideoInfoCardItem item = items.get(i);
                item.setVideoData(videoListData.get(i), ituemStyle, cardData);
                item.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 删除可能存在的null数据项
     */
    private void removeNullItems(List<VideoInfo> videoInfos) {
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // list.
        Iterator<VideoInfo> iterator = videoInfos.iterator();
        while (iterator.hasNext()) {
            VideoInfo videoInfo = iterator.next();
            if (videoInfo == null) {
                iterator.remove();
            }
        }
    }
}
