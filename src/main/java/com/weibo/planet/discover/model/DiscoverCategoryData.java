/*
 * Models the category entries on the discover page and builds them from a generic feed item. The
 * feed item's data payload is serialized to JSON and then parsed back as a list of category
 * entries. The factory returns a model whose list stays empty when the feed item is null or when
 * the parse yields null.
 */
package com.weibo.planet.discover.model;

import com.google.gson.reflect.TypeToken;
import com.weibo.planet.feed.model.star.FeedItem;
import com.weibo.planet.framework.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页 分类item数据结构
 */

public class DiscoverCategoryData {
    public List<DiscoverCategoryItemData> data = new ArrayList<>();
    /**
     * Defaults to false, and the factory never sets it, so callers must flag the first entry
     * themselves.
     */
    public boolean isFirst = false;

    public DiscoverCategoryData() {
    }

    public static DiscoverCategoryData generateDicoverCategoryData(FeedItem feedData) {
        DiscoverCategoryData model = new DiscoverCategoryData();
        if (feedData != null) {
            // 通过 JSON 往返转换把通用数据转成分类列表
            List<DiscoverCategoryItemData> list = JsonUtils.fromJson(
                    JsonUtils.toJson(feedData.data),
                    new TypeToken<List<DiscoverCategoryItemData>>() {
                    }.getType()
            );
            // The model is new, so its list is already empty here, and clearing it does nothing
            // harmful.
            model.data.clear();
            // The conversion may yield null instead of a list; the model then stays empty.
            if (list != null) {
                model.data.addAll(list);
            }
        }
        return model;
    }

    /**
     * One category entry with an id, an image url, a name and a type code. Field names stay in
     * snake_case because the parse maps JSON keys onto them by name.
     */
    public static class DiscoverCategoryItemData {
        public long cluster_id;
        public String img_url;
        public String name;
        public int cluster_type;
    }
}
