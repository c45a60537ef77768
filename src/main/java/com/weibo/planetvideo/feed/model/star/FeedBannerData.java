package com.weibo.planetvideo.feed.model.star;

import com.google.gson.reflect.TypeToken;
import com.weibo.planetvideo.framework.base.BaseType;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * banner 卡片的数据模型
 */

public class FeedBannerData extends BaseType {
    public List<FeedBannerItemData> list = new ArrayList<>();

    /**
     * A null cardItem or null cardItem.data gives an empty banner list, never null. Otherwise
     * cardItem.data must be a JSON array of banner items, which replace any existing entries.
     */
    public static FeedBannerData generateFeedBannerData(CardItem cardItem){
        FeedBannerData feedBannerData = new FeedBannerData();
        if (cardItem != null) {
            List<FeedBannerItemData> list = JsonUtils.fromJsonType(JsonUtils.toJson(cardItem.data), new TypeToken<List<FeedBannerItemData>>() {
            }.getType());
            feedBannerData.list.clear();
            if (list != null) {
                feedBannerData.list.addAll(list);
            }
        }
        return feedBannerData;
    }


    public static class FeedBannerItemData extends BaseType {
        public String img_url;
        public String banner_id;
        public String schema;
    }
}
