/*
 * Wraps the single playable VideoInfo taken from a CardItem; CardItemConversion's CardItem
 * overload returns it for PLAY_VIDEO_INFO_OBJECT.
 */
package com.weibo.planetvideo.feed.model.star;

import com.google.gson.reflect.TypeToken;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.utils.JsonUtils;

import java.io.Serializable;
import java.util.List;

public class FeedPlayInfoData implements Serializable {

    public VideoInfo data; // 视频信息

    public static FeedPlayInfoData generateFeedPlayInfoData(CardItem cardItem) {
        FeedPlayInfoData feedPlayInfoData = new FeedPlayInfoData();
        if (cardItem != null) {
            List<VideoInfo> videoInfos = JsonUtils.fromJsonType(JsonUtils.toJson(cardItem.data), new TypeToken<List<VideoInfo>>() {
            }.getType());
            // Only element 0 of the data array is kept. A null cardItem or an empty array leaves
            // data null, although the wrapper itself is never null.
            if (videoInfos != null && !videoInfos.isEmpty()) {
                feedPlayInfoData.data = videoInfos.get(0);
            }
        }
        return feedPlayInfoData;
    }
}
