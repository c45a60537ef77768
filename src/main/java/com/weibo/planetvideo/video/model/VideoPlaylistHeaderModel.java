package com.weibo.planetvideo.video.model;

import com.google.gson.reflect.TypeToken;
import com.weibo.planetvideo.framework.base.BaseType;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.utils.JsonUtils;

import java.util.List;

public class VideoPlaylistHeaderModel extends BaseType {
    private String title;
    private int total_count;

    public VideoPlaylistHeaderModel(String title, int total_count) {
        this.title = title;
        this.total_count = total_count;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal_count() {
        return total_count;
    }


    /**
     * Round-trips the card data through JSON as a list of headers and keeps the first element. A
     * null card, or data that gives no list or an empty one, gives null.
     */
    public static VideoPlaylistHeaderModel trans(CardItem cardItem) {
        VideoPlaylistHeaderModel videoPlaylistHeaderModel = null;
        if (cardItem != null) {
            List<VideoPlaylistHeaderModel> list = JsonUtils.fromJsonType(JsonUtils.toJson(cardItem.data), new TypeToken<List<VideoPlaylistHeaderModel>>() {
            }.getType());

            if (list != null && !list.isEmpty()) {
                videoPlaylistHeaderModel = list.get(0);
            }
        }
        return videoPlaylistHeaderModel;
    }
}
