/*
 * Generic Gson-mapped card model holding an int card_type, a string type, an id, a style of type
 * Style and a data payload of type Data. Subclasses such as TitleWithButtonCard only fix the two
 * type parameters. All fields are read and written through plain getters and setters.
 */
package com.weibo.planetvideo.card.model;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.card.actions.BaseActionsWrapper;
import com.weibo.planetvideo.card.model.style.BaseCardStyle;

/**
 * 信息卡片类型基类
 *
 * @param <Data> 卡片中data字段的对象类型
 * @param <Style> 卡片样式
 */

public class BaseCard<Data, Style extends BaseCardStyle> extends BaseActionsWrapper {
    // 卡片类型字段，对应 json 中的 card_type
    @SerializedName("card_type")
    private int cardType;

    // 卡片类型
    private String type;

    // 唯一id
    private String card_id;

    // 卡片公共样式
    @SerializedName("card_style")
    private Style cardStyle;

    // 卡片内容信息
    private Data data;

    /**
     * 获取当前卡片type类型
     */
    public String getType() {
        // The string type, separate from the int that getCardType maps from card_type.
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public Style getCardStyle() {
        return cardStyle;
    }

    public void setCardStyle(Style cardStyle) {
        this.cardStyle = cardStyle;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
