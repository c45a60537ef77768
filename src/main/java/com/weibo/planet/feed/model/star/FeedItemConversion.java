/*
 * Dispatches a raw FeedItem to the parser that matches its type string and returns the parsed
 * model as a plain Object, so callers must check its runtime class. Some type strings share a
 * parser, and one of them wraps the parsed video in a RecommendData.
 */
package com.weibo.planet.feed.model.star;

import android.text.TextUtils;

import com.weibo.planet.discover.model.DiscoverCategoryData;
import com.weibo.planet.feed.model.feedrecommend.RecommendData;
import com.weibo.planet.feed.model.feedrecommend.Video_info;
import com.weibo.planet.video.model.VideoPlaylistHeaderModel;

public class FeedItemConversion {
    /**
     * Matching uses these string values, not the constant names; for example VIDEO_LIST_NAME
     * matches the value "arrow_name".
     */
    public static final String HOME_BANNER = "home_banner";
    public static final String VIDEO_LIST_NAME = "arrow_name";
    public static final String PLAY_VIDEO_INFO_OBJECT = "plat_video_info_object";
    public static final String HOT_PLAYLIST_INFO_OBJECT = "hot_playlist_info_object";
    public static final String HOT_RECOM_PLAYLIST_INFO_OBJECT = "hot_recom_playlist_info_object";
    public static final String CATEGORY = "category";
    public static final String SUB_CATEGORY = "sub_category";
    public static final String BROADCAST_LIST_NAME = "broadcast_list_name";
    public static final String BROADCAST_LIST = "broadcast_list";
    public static final String RECOM_PLAYLIST_INFO_OBJECT = "recom_playlist_info_object";

    /**
     * Returns null for a null item, a null or empty type, and any type string not listed below;
     * otherwise returns whatever the chosen parser produces.
     */
    public static Object convert(FeedItem item) {
        if (item == null || TextUtils.isEmpty(item.type)) {
            return null;
        }

        switch (item.type) {
            case HOME_BANNER:
                return FeedBannerData.generateFeedBannerData(item);

            case VIDEO_LIST_NAME:
                return FeedTitleData.generateFeedTitleData(item);

            case BROADCAST_LIST_NAME:
                return VideoPlaylistHeaderModel.trans(item);

            case PLAY_VIDEO_INFO_OBJECT:
                return FeedPlayInfoData.generateFeedPlayInfoData(item);

            case BROADCAST_LIST:
                return Video_info.fromGson(item);

            case RECOM_PLAYLIST_INFO_OBJECT:
                // The payload is parsed as one Video_info and wrapped in a RecommendData whose
                // type is set to "video".
                RecommendData recommendData = new RecommendData();
                recommendData.setType("video");
                recommendData.setVideo_info(Video_info.fromGson(item));
                return recommendData;

            // Both hot playlist types produce the same FeedHotPlayListData.
            case HOT_PLAYLIST_INFO_OBJECT:
            case HOT_RECOM_PLAYLIST_INFO_OBJECT:
                return FeedHotPlayListData.generateFeedHotPlayListData(item);

            case CATEGORY:
            case SUB_CATEGORY:
                return DiscoverCategoryData.generateDicoverCategoryData(item);

            default:
                break;
        }

        return null;
    }
}
