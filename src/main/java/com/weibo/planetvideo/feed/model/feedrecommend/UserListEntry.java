/*
 * Carries the data for one batch of users: a cursor, the friend, follower and blocked-user lists,
 * and a public header. Each field has a plain getter and setter except the header, which is read
 * directly.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.weibo.planetvideo.account.models.TwoLineHeader;
import com.weibo.planetvideo.framework.base.BaseType;

import java.util.ArrayList;

/**
 * 用户列表（关注、粉丝、黑名单、推荐用户）的一页
 */
public class UserListEntry extends BaseType {
    /**
     * Position for the next batch; the code here only stores and returns it.
     */
    private long cursor;
    /**
     * Any of the three lists may be null when never set. The getters return the stored list
     * itself, so a caller's changes show up here.
     */
    private ArrayList<UserInfo> friends;
    private ArrayList<UserInfo> followers;
    private ArrayList<UserInfo> black_list;
    public TwoLineHeader header;

    public long getCursor() {
        return cursor;
    }

    public void setCursor(long cursor) {
        this.cursor = cursor;
    }

    public ArrayList<UserInfo> getFriends() {
        return friends;
    }

    public void setFriends(ArrayList<UserInfo> friends) {
        this.friends = friends;
    }

    public ArrayList<UserInfo> getFollowers() {
        return followers;
    }

    public void setFollowers(ArrayList<UserInfo> followers) {
        this.followers = followers;
    }

    /**
     * The accessors for black_list use a different name than the field itself.
     */
    public ArrayList<UserInfo> getBlackListUsers() {
        return black_list;
    }

    public void setBlackListUsers(ArrayList<UserInfo> blackListUsers) {
        this.black_list = blackListUsers;
    }
}
