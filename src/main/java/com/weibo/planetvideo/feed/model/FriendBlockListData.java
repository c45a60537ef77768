/*
 * Gson fills a page of blocked users from block_list and a paging cursor from next_cursor into
 * package-private fields, which getters and one cursor setter expose.
 */
package com.weibo.planetvideo.feed.model;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.base.BaseType;

import java.util.ArrayList;

public class FriendBlockListData extends BaseType {
    @SerializedName("block_list")
    ArrayList<UserInfo> friendBlockList;
    @SerializedName("next_cursor")
    int nextCursor;

    public int getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(int nextCursor) {
        this.nextCursor = nextCursor;
    }

    /**
     * Returns the parsed list itself, not a copy, and null when the response had no block_list
     * key.
     */
    public ArrayList<UserInfo> getFriendBlockList() {
        return friendBlockList;
    }
}
