/*
 * Header and paging data for a card list. Because of the class-level JsonAdapter, Gson reads and
 * writes it only through CardListInfoDataParser, not through these field annotations.
 */
package com.weibo.planetvideo.card;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

@JsonAdapter(CardListInfoDataParser.class)
public class CardListInfo extends BaseType {
    @SerializedName("header_type")
    public int headerType;

    /**
     * search 搜索结果筛选器信息: {@link SearchVideoFilter}
     */
    @SerializedName("header_data")
    public Object headerData;

    /**
     * 服务端返回的since id
     */
    @SerializedName(value = "since_id")
    public String sinceId;

    public CardListInfo() {
    }
}
