/*
 * Builds a list of Video_info from a feed item's payload; FeedItemConversion uses it for both hot
 * playlist types.
 */
package com.weibo.planet.feed.model.star;

import com.google.gson.reflect.TypeToken;
import com.weibo.planet.feed.model.feedrecommend.Video_info;
import com.weibo.planet.framework.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedHotPlayListData {
    public List<Video_info> data = new ArrayList<>();

    public static FeedHotPlayListData generateFeedHotPlayListData(FeedItem feed) {
        FeedHotPlayListData playListData = new FeedHotPlayListData();
        if (feed != null) {
            // The payload is re-serialized and parsed as a Video_info list; a null feed or null
            // result gives an empty, non-null data list.
            List<Video_info> list = GsonUtils.fromJson(GsonUtils.toJson(feed.data), new TypeToken<List<Video_info>>(){}.getType());
            playListData.data.clear();
            if (list != null) {
                playListData.data.addAll(list);
            }
        }
        return playListData;
    }
}
