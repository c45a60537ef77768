/*
 * Holds a title name and its jump schema, built from the first entry of a CardItem's data array.
 */
package com.weibo.planetvideo.feed.model.star;

import com.google.gson.reflect.TypeToken;
import com.weibo.planetvideo.framework.base.BaseType;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.utils.JsonUtils;

import java.util.List;

public class FeedTitleData extends BaseType {
    public String name; // 标题
    public String schema; // 跳转schema

    public static FeedTitleData generateFeedTitleData(CardItem cardItem) {
        FeedTitleData feedTitleData = new FeedTitleData();
        if (cardItem != null) {
            List<FeedTitleData> list = JsonUtils.fromJsonType(JsonUtils.toJson(cardItem.data), new TypeToken<List<FeedTitleData>>() {
            }.getType());
            // Fields are copied rather than list.get(0) being returned, so the result is never
            // null, and an empty array leaves both fields null. For example,
            // [{name:"Hot"},{name:"New"}] gives the name "Hot".
            if (list != null && !list.isEmpty() && list.get(0) != null) {
                feedTitleData.name = list.get(0).name;
                feedTitleData.schema = list.get(0).schema;
            }
        }
        return feedTitleData;
    }
}
