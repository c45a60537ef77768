/*
 * A user record built on BaseActionsWrapper: id, name, avatars, description, relation flags,
 * counts, schemes, a log string, gender values, an unread count and a nested vote entry.
 * planetGender and pickVoteInfo come from snake_case keys through SerializedName and hold nested
 * objects. Most fields have a getter and a setter. button_shown, item_scheme and gender can only
 * be read, and unread_count and item_scheme are exposed under camelCase method names.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.card.actions.BaseActionsWrapper;

/**
 * 卡片、列表和个人页里的用户。字段名即 JSON 的 key。
 */
public class UserInfo extends BaseActionsWrapper {
    /**
     * A long, so ids beyond the int range fit.
     */
    private long uid;
    private String screen_name;
    private String avatar_hd;
    private String avatar_large;
    private String description;
    /**
     * following and followed are set independently, and neither setter touches the other flag.
     */
    private boolean following;
    private boolean black_user;
    private boolean chasing;
    /**
     * The counts are ints, so each tops out at Integer.MAX_VALUE, and an unset count reads 0.
     */
    private int user_video_count;
    private int followers_count;
    private int friends_count;
    private int playlist_count;
    private int attitude_video_count;
    private String goto_scheme;
    private String action_log;
    /**
     * Has no setter; only the parsed value is ever read.
     */
    private boolean button_shown;
    private boolean followed;
    /**
     * An int with no setter whose codes are not defined here; planetGender is a separate object.
     */
    private int gender;
    private String item_scheme;
    /**
     * Exposed through getUnreadCount and setUnreadCount despite the snake_case field name.
     */
    private int unread_count;
    @SerializedName("planet_gender")
    private PlanetGender planetGender;
    @SerializedName("pick_vote_info")
    private PickVoteInfo pickVoteInfo;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getAvatar_hd() {
        return avatar_hd;
    }

    public void setAvatar_hd(String avatar_hd) {
        this.avatar_hd = avatar_hd;
    }

    public String getAvatar_large() {
        return avatar_large;
    }

    public void setAvatar_large(String avatar_large) {
        this.avatar_large = avatar_large;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public boolean isBlack_user() {
        return black_user;
    }

    public void setBlack_user(boolean black_user) {
        this.black_user = black_user;
    }

    public boolean isChasing() {
        return chasing;
    }

    public void setChasing(boolean chasing) {
        this.chasing = chasing;
    }

    public int getUser_video_count() {
        return user_video_count;
    }

    public void setUser_video_count(int user_video_count) {
        this.user_video_count = user_video_count;
    }

    public int getFollowers_count() {
        return followers_count;
    }

    public void setFollowers_count(int followers_count) {
        this.followers_count = followers_count;
    }

    public int getFriends_count() {
        return friends_count;
    }

    public void setFriends_count(int friends_count) {
        this.friends_count = friends_count;
    }

    public int getPlaylist_count() {
        return playlist_count;
    }

    public void setPlaylist_count(int playlist_count) {
        this.playlist_count = playlist_count;
    }

    public int getAttitude_video_count() {
        return attitude_video_count;
    }

    public void setAttitude_video_count(int attitude_video_count) {
        this.attitude_video_count = attitude_video_count;
    }

    public String getGoto_scheme() {
        return goto_scheme;
    }

    public void setGoto_scheme(String goto_scheme) {
        this.goto_scheme = goto_scheme;
    }

    public String getAction_log() {
        return action_log;
    }

    public void setAction_log(String action_log) {
        this.action_log = action_log;
    }

    public PlanetGender getPlanetGender() {
        return planetGender;
    }

    public void setPlanetGender(PlanetGender planetGender) {
        this.planetGender = planetGender;
    }

    /**
     * Null when the nested object was not filled in.
     */
    public PickVoteInfo getPickVoteInfo() {
        return pickVoteInfo;
    }

    public void setPickVoteInfo(PickVoteInfo pickVoteInfo) {
        this.pickVoteInfo = pickVoteInfo;
    }

    public boolean isButton_shown() {
        return button_shown;
    }

    /**
     * The camelCase accessor for item_scheme; there is no setter.
     */
    public String getItemScheme() {
        return item_scheme;
    }

    public int getUnreadCount() {
        return unread_count;
    }

    /**
     * Overwrites the count without any bounds check.
     */
    public void setUnreadCount(int unreadCount) {
        this.unread_count = unreadCount;
    }

    /**
     * 原图头像，即高清头像
     */
    public String getOriginProfileUrl() {
        // Reads the same field as getAvatar_hd, so setAvatar_hd changes both results.
        return avatar_hd;
    }

    /**
     * 对方是否关注了我；与 following 同时为 true 即互相关注
     */
    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        // Changes only this flag; following is left as it is.
        this.followed = followed;
    }

    public int getGender() {
        return gender;
    }
}
