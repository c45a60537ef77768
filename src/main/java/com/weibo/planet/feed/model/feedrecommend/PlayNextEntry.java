/*
 * Holds the videos offered to play next as a list of RecommendData, plus the RecomTransData block
 * that came with them.
 */
package com.weibo.planet.feed.model.feedrecommend;

import com.weibo.planet.feed.model.vlog.BaseType;

import java.util.ArrayList;

public class PlayNextEntry extends BaseType {
    private RecomTransData recom_trans_data;
    // recommend video list
    private ArrayList<RecommendData> data;

    public RecomTransData getRecom_trans_data() {
        return recom_trans_data;
    }

    public void setRecom_trans_data(RecomTransData recom_trans_data) {
        this.recom_trans_data = recom_trans_data;
    }

    /**
     * Reads and writes the data field; the setter stores the given list itself, not a copy.
     */
    public ArrayList<RecommendData> getVideo_list() {
        return data;
    }

    public void setVideo_list(ArrayList<RecommendData> video_list) {
        this.data = video_list;
    }
}
