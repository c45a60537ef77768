/*
 * Response listing RecommendData items to play next, with a recom_trans_data object, where the
 * JSON data array is reached through getRecommendDataList and setRecommendDataList.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

import java.util.ArrayList;

public class PlayNextEntry extends BaseType {

    @SerializedName("recom_trans_data")
    private RecomTransData recomTransData;
    private ArrayList<RecommendData> data;

    public RecomTransData getRecomTransData() {
        return recomTransData;
    }

    public void setRecomTransData(RecomTransData recomTransData) {
        this.recomTransData = recomTransData;
    }

    /**
     * Returns the stored list itself, and null when the data key is missing.
     */
    public ArrayList<RecommendData> getRecommendDataList() {
        return data;
    }

    public void setRecommendDataList(ArrayList<RecommendData> recommendDataList) {
        this.data = recommendDataList;
    }
}
