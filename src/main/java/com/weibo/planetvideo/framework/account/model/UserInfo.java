/*
 * Serializable model of one account's profile: id, nickname, avatar URLs, gender, bio, follow
 * counts, comment permission, first-login flag, location codes and a few other values. The @Parser
 * annotation names GsonResultWrapParser as the class tied to building it. Field names are
 * snake_case, and each field has exactly one getter and one setter with the same spelling and no
 * other logic. Fields sit both before and after the accessors, which Java allows.
 */
package com.weibo.planetvideo.framework.account.model;

import com.weibo.planetvideo.framework.common.network.base.GsonResultWrapParser;
import com.weibo.planetvideo.framework.common.network.parser.Parser;

import java.io.Serializable;

/**
 * 用户信息
 */
@Parser(GsonResultWrapParser.class)
public class UserInfo implements Serializable {
    /**
     * The value is kept as the raw string it arrives in; nothing here parses it into a date.
     */
    private String created_at;//用户创建时间

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    private String action_log;
    /**
     * The id is a long, so values past the int range fit; if it is never set, it reads back as 0.
     */
    private long uid; //用户id
    private String screen_name; //用户昵称
    private String profile_image_url; //用户头像
    private String avatar_large; //大头像
    /**
     * Gender is stored as a bare int, and this class defines no constants for its values.
     */
    private int gender; //性别
    private String description; //用户简介
    private int bi_followers_count;
    // 关注数
    private int friends_count;
    // 粉丝数
    private int followers_count;
    // 是否允许所有人对我的微博进行评论
    private boolean allow_all_comment;
    // 高清头像
    private String avatar_hd;

    public String getAction_log() {
        return action_log;
    }

    /**
     * Boolean getters here use the get prefix rather than is, keeping the field's snake_case
     * spelling.
     */
    public boolean getAllow_all_comment() {
        return allow_all_comment;
    }

    public String getAvatar_hd() {
        return avatar_hd;
    }

    public String getAvatar_large() {
        return avatar_large;
    }

    public int getBi_followers_count() {
        return bi_followers_count;
    }

    /**
     * city, province and country are int codes declared at the end of the class; a 0 here cannot
     * be told apart from a value that was never set.
     */
    public int getCity() {
        return city;
    }

    public int getCountry() {
        return country;
    }

    public String getDescription() {
        return description;
    }

    /**
     * This returns false until something sets it, which is the same as an explicit false.
     */
    public boolean getFirst_login() {
        return first_login;
    }

    public int getFollowers_count() {
        return followers_count;
    }

    public int getFriends_count() {
        return friends_count;
    }

    public int getGender() {
        return gender;
    }

    public String getGoto_scheme() {
        return goto_scheme;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public int getProvince() {
        return province;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public long getUid() {
        return uid;
    }

    public int getUrank() {
        return urank;
    }

    public int getUser_type() {
        return user_type;
    }

    /**
     * Setters store the given value as is, with no checks, so null strings and negative counts are
     * accepted.
     */
    public void setAction_log(String action_log) {
        this.action_log = action_log;
    }

    public void setAllow_all_comment(boolean allow_all_comment) {
        this.allow_all_comment = allow_all_comment;
    }

    public void setAvatar_hd(String avatar_hd) {
        this.avatar_hd = avatar_hd;
    }

    public void setAvatar_large(String avatar_large) {
        this.avatar_large = avatar_large;
    }

    public void setBi_followers_count(int bi_followers_count) {
        this.bi_followers_count = bi_followers_count;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFirst_login(boolean first_login) {
        this.first_login = first_login;
    }

    public void setFollowers_count(int followers_count) {
        this.followers_count = followers_count;
    }

    public void setFriends_count(int friends_count) {
        this.friends_count = friends_count;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGoto_scheme(String goto_scheme) {
        this.goto_scheme = goto_scheme;
    }

    public void setProfile_image_url(String profile_image_url) {
        this.profile_image_url = profile_image_url;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUrank(int urank) {
        this.urank = urank;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    /**
     * These fields behave like the ones declared above them, holding false, null or 0 until set.
     */
    private boolean first_login; //是否第一次登录
    private String goto_scheme;
    private int urank;
    private int user_type;
    private int city; //所在城市
    private int province; //所在省份
    private int country; //所在国家
}
