package com.weibo.planet.video.model;

import com.google.gson.reflect.TypeToken;
import com.weibo.planet.feed.model.star.FeedItem;
import com.weibo.planet.framework.utils.GsonUtils;

import java.util.List;

/**
 * 视频播放器栏目头部
 */
public class VideoPlaylistHeaderModel {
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
     * Converts item.data to JSON and parses it as a list of this class. Returns null when the
     * list is missing or empty.
     */
    public static VideoPlaylistHeaderModel trans(FeedItem item) {
        if (item != null) {
            List<VideoPlaylistHeaderModel> videoPlaylistHeaderModels = (List<VideoPlaylistHeaderModel>) GsonUtils.fromJson(GsonUtils.toJson(item.data), new TypeToken<List<VideoPlaylistHeaderModel>>() {}.getType());
            if (videoPlaylistHeaderModels == null || videoPlaylistHeaderModels.isEmpty()) {
                return null;
            }
            return videoPlaylistHeaderModels.get(0);
        }
        return null;
    }
}
