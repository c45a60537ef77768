/*
 * Holds one card's numeric card_type, string type and converted data; Gson reads and writes it
 * through CardItemDataParser.
 */
package com.weibo.planetvideo.framework.model;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonAdapter(CardItemDataParser.class)
public class CardItem implements Serializable {
    @SerializedName("card_type")
    public int cardType;
    public String type;
    public Object data;
}
