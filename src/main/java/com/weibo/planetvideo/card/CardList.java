/*
 * Gson model for one page of cards, holding the cards, the paging fields and the list-level info.
 */
package com.weibo.planetvideo.card;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;
import com.weibo.planetvideo.framework.model.CardItem;

import java.util.ArrayList;
import java.util.List;

public class CardList extends BaseType {

    public String type;
    @SerializedName(value = "cards")
    public List<CardItem> data = new ArrayList<>();
    public long page;
    public String ext;
    public long next_cursor;
    /**
     * Input may use either key name. When written, Gson uses the first name.
     */
    @SerializedName(value = "cardlist_info", alternate = {"cardlistInfo"})
    public CardListInfo cardListInfo;

}
