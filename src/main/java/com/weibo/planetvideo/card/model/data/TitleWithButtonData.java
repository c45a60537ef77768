/*
 * Gson model of a title row. The nested "button" object is parsed into a TitleButtonData, or left
 * null when the key is missing. The row and its button each carry their own scheme, so a caller
 * can tell a tap on the title from a tap on the button.
 */
package com.weibo.planetvideo.card.model.data;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.card.actions.BaseActionsWrapper;

/**
 * 带按钮的标题行
 */
public class TitleWithButtonData extends BaseActionsWrapper {
    private String title;
    @SerializedName("title_color")
    private String titleColor;
    @SerializedName("title_size")
    private int titleSize;
    /**
     * Null when the JSON has no button; callers must check before reading it.
     */
    private TitleButtonData button;
    private String scheme;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public TitleButtonData getButton() {
        return button;
    }

    public void setButton(TitleButtonData button) {
        this.button = button;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
