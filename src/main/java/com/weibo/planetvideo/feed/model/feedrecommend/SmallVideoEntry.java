/*
 * A page of short-video RecommendData items from show_list, with a long next_cursor for fetching
 * the next page.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

import java.util.ArrayList;

public class SmallVideoEntry extends BaseType{
    @SerializedName("next_cursor")
    private long nextCursor;
    /**
     * Null rather than an empty list when show_list is absent.
     */
    @SerializedName("show_list")
    private ArrayList<RecommendData> showList;

    public long getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(long nextCursor) {
        this.nextCursor = nextCursor;
    }

    public ArrayList<RecommendData> getShowList() {
        return showList;
    }

    public void setShowList(ArrayList<RecommendData> shortVideoList) {
        this.showList = shortVideoList;
    }
}
