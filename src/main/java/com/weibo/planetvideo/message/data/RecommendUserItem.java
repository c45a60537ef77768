package com.weibo.planetvideo.message.data;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.feed.model.feedrecommend.MessageListItem;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;

/**
 * Row that recommends a user to follow (message_open_video_number): a text, a scheme to open and
 * the recommended user, cleared once the row has been opened.
 */
public class RecommendUserItem extends MessageListItem {
    private String text;
    private String scheme;
    @SerializedName("recommend_user")
    private UserInfo recommendUser;

    public String getText() {
        return text;
    }

    public String getScheme() {
        return scheme;
    }

    public UserInfo getRecommendUser() {
        return recommendUser;
    }

    public void setRecommendUser(UserInfo recommendUser) {
        this.recommendUser = recommendUser;
    }
}
