/*
 * A recom_req string and an int cacheid parsed by Gson, and this class is the type of
 * recom_trans_data in the feed and play-next entries and of recom_trans_param in each
 * RecommendData.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

public class RecomTransData extends BaseType {
    @SerializedName("recom_req")
    private String recomReq;
    private int cacheid;

    public String getRecomReq() {
        return recomReq;
    }

    public void setRecomReq(String recomReq) {
        this.recomReq = recomReq;
    }

    public int getCacheid() {
        return cacheid;
    }

    public void setCacheid(int cacheid) {
        this.cacheid = cacheid;
    }
}
