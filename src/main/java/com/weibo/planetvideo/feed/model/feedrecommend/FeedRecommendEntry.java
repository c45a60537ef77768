/*
 * Top-level recommendation feed response holding a type and title, a paging cursor, a list of
 * RecommendData items and a RecomTransData object. Gson reads type and title by their Java names
 * and the other fields through @SerializedName keys. The item list sits under the JSON key data
 * but is reached through getRecom_item_list and setRecom_item_list.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

import java.util.ArrayList;

/*
* 推荐流实体*/
public class FeedRecommendEntry extends BaseType{

    private String type;
    private String title;
    @SerializedName("next_cursor")
    private long nextCursor = -1;
    private ArrayList<RecommendData> data;
    @SerializedName("recom_trans_data")
    private RecomTransData recomTransData;

    public long getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(long nextCursor) {
        this.nextCursor = nextCursor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public RecomTransData getRecomTransData() {
        return recomTransData;
    }

    public void setRecomTransData(RecomTransData recomTransData) {
        this.recomTransData = recomTransData;
    }

    /**
     * Returns the live list from the response, and null when the data key was absent.
     */
    public ArrayList<RecommendData> getRecom_item_list() {
        return data;
    }

    public void setRecom_item_list(ArrayList<RecommendData> recom_item_list) {
        this.data = recom_item_list;
    }
}
