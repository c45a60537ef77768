/*
 * Data for a search bar card: placeholder text, its colour and a scheme, all strings with
 * unchecked setters.
 */
package com.weibo.planetvideo.card.model.data;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.card.actions.BaseActionsWrapper;

/**
 * 搜索条卡片的提示文字和颜色
 */
public class SearchBarData extends BaseActionsWrapper {
    private String placeholder;
    @SerializedName("text_color")
    private String textColor;
    private String scheme;

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
