/*
 * A page of friends: a cursor and a list of entries, each pairing a user with a block flag, where
 * the user holds an id, a screen name and two image URLs. Gson fills the package-private fields
 * through the SerializedName keys, and all three types extend BaseType. Only the cursor and the
 * block flag have setters, so those two alone can change after parsing.
 */
package com.weibo.planetvideo.feed.model;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

import java.util.ArrayList;

/**
 * 赞过某个视频的好友列表的一页
 */
public class FriendLikeListData extends BaseType {
    @SerializedName("list")
    ArrayList<FriendLikeItemData> friendLikeList;
    @SerializedName("next_cursor")
    int nextCursor;

    public int getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(int nextCursor) {
        this.nextCursor = nextCursor;
    }

    public ArrayList<FriendLikeItemData> getFriendLikeList() {
        return friendLikeList;
    }

    public static class FriendLikeItemData extends BaseType {
        @SerializedName("user")
        FriendLikeItemUser friendLikeItemUser;
        /**
         * The one item field that setBlock can change after parsing.
         */
        @SerializedName("block")
        boolean block;

        public FriendLikeItemUser getFriendLikeItemUser() {
            return friendLikeItemUser;
        }

        public boolean isBlock() {
            return block;
        }

        public void setBlock(boolean block) {
            this.block = block;
        }
    }

    public static class FriendLikeItemUser extends BaseType {
        @SerializedName("id")
        long id;
        @SerializedName("screen_name")
        String screen_name;
        @SerializedName("avatar_hd")
        String avatar_hd;
        /**
         * A separate URL from avatar_hd; each getter returns its own field as parsed.
         */
        @SerializedName("profile_image_url")
        String profile_image_url;

        public long getId() {
            return id;
        }

        public String getScreen_name() {
            return screen_name;
        }

        public String getAvatar_hd() {
            return avatar_hd;
        }

        public String getProfile_image_url() {
            return profile_image_url;
        }
    }
}
