/*
 * Discover category strip data built from a CardItem. The factory converts the card's data through
 * a JSON round trip into a list of category items, each with an image URL, name, cluster id and
 * cluster type, and CategoryHolder shows up to four of them.
 */
package com.weibo.planetvideo.discover.model;

import com.google.gson.reflect.TypeToken;
import com.weibo.planetvideo.framework.base.BaseType;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoverCategoryData extends BaseType {
    public List<DiscoverCategoryItemData> data = new ArrayList<>();

    public boolean isFirst = false;

    /**
     * Never returns null: a null card or a null parse result leaves data as an empty list rather
     * than null.
     */
    public static DiscoverCategoryData generateDicoverCategoryData(CardItem cardItem) {
        DiscoverCategoryData discoverCategoryData = new DiscoverCategoryData();
        if (cardItem != null) {
            // cardItem.data must serialise to a JSON array of category objects to be read as this
            // list type.
            List<DiscoverCategoryItemData> categoryItemDataList = JsonUtils.fromJsonType(JsonUtils.toJson(cardItem.data), new TypeToken<List<DiscoverCategoryItemData>>(){}.getType());
            discoverCategoryData.data.clear();
            if (categoryItemDataList != null) {
                discoverCategoryData.data.addAll(categoryItemDataList);
            }
        }
        return discoverCategoryData;
    }

    /**
     * cluster_id is the value CategoryHolder sends as the channel id when a category is tapped.
     */
    public static class DiscoverCategoryItemData extends BaseType {
        public String img_url;
        public String name;
        public long cluster_id;
        public int cluster_type;
    }
}
