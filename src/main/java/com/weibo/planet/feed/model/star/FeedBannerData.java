/*
 * Turns a feed item's untyped payload into a list of banner entries, each holding banner_id,
 * schema and img_url strings.
 */
package com.weibo.planet.feed.model.star;

import com.google.gson.reflect.TypeToken;
import com.weibo.planet.framework.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedBannerData {
    public List<FeedBannerItemData> list = new ArrayList<>();

    public static class FeedBannerItemData {
        public String banner_id;
        public String schema;
        public String img_url;
    }

    public static FeedBannerData generateFeedBannerData(FeedItem feed) {
        FeedBannerData banner = new FeedBannerData();
        if (feed != null) {
            // Re-serializes feed.data to JSON and parses it back as a list of FeedBannerItemData;
            // a null feed or a null parse result leaves the list empty, and the returned object is
            // never null.
            List<FeedBannerItemData> list = GsonUtils.fromJson(GsonUtils.toJson(feed.data), new TypeToken<List<FeedBannerItemData>>(){}.getType());
            banner.list.clear();
            if (list != null) {
                banner.list.addAll(list);
            }
        }
        return banner;
    }
}
