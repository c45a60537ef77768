/*
 * Extracts a single Video_info from a feed item's payload.
 */
package com.weibo.planet.feed.model.star;

import com.google.gson.reflect.TypeToken;
import com.weibo.planet.feed.model.feedrecommend.Video_info;
import com.weibo.planet.framework.utils.GsonUtils;

import java.util.List;

public class FeedPlayInfoData {
    public Video_info data;

    public static FeedPlayInfoData generateFeedPlayInfoData(FeedItem feed) {
        FeedPlayInfoData playInfo = new FeedPlayInfoData();
        if (feed != null) {
            // The payload is parsed as a list and only its first element is kept; a null feed, a
            // null result or an empty list leaves data null.
            List<Video_info> list = GsonUtils.fromJson(GsonUtils.toJson(feed.data), new TypeToken<List<Video_info>>(){}.getType());
            if (list != null && !list.isEmpty()) {
                playInfo.data = list.get(0);
            }
        }
        return playInfo;
    }
}
