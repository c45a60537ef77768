/*
 * Reads a name and schema pair from a feed item's payload.
 */
package com.weibo.planet.feed.model.star;

import com.google.gson.reflect.TypeToken;
import com.weibo.planet.framework.utils.GsonUtils;

import java.util.List;

public class FeedTitleData {
    public String schema;
    public String name;

    public static FeedTitleData generateFeedTitleData(FeedItem feed) {
        FeedTitleData title = new FeedTitleData();
        if (feed != null) {
            // The payload is parsed as a list of FeedTitleData and the first entry's fields are
            // copied; an empty list or a null first entry leaves both fields null.
            List<FeedTitleData> list = GsonUtils.fromJson(GsonUtils.toJson(feed.data), new TypeToken<List<FeedTitleData>>(){}.getType());
            if (list != null && !list.isEmpty() && list.get(0) != null) {
                title.name = list.get(0).name;
                title.schema = list.get(0).schema;
            }
        }
        return title;
    }
}
