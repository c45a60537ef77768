/*
 * Builds a list of VideoInfo from a CardItem whose data is a JSON array of videos;
 * CardItemConversion uses it for the hot playlist and double-video types.
 */
package com.weibo.planetvideo.feed.model.star;

import com.google.gson.reflect.TypeToken;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取单个热播推荐视频合集数据
 */

public class FeedHotPlayListData {
    public List<VideoInfo> data = new ArrayList<>();

    /**
     * A null cardItem gives an empty list, never null, and if the parse returns null the list also
     * stays empty.
     */
    public static FeedHotPlayListData generateFeedHotPlayListData(CardItem cardItem) {
        FeedHotPlayListData data = new FeedHotPlayListData();
        if (cardItem != null) {
            List<VideoInfo> list = JsonUtils.fromJsonType(JsonUtils.toJson(cardItem.data), new TypeToken<List<VideoInfo>>() {
            }.getType());
            data.data.clear();
            if (list != null) {
                data.data.addAll(list);
            }
        }
        return data;
    }
}
