/*
 * Data for a separator line card that may carry text: line colour, text, text size and colour, and
 * height. Two fields use @SerializedName to map snake-case keys. height is a float, so fractional
 * dp values such as 0.5 are kept.
 */
package com.weibo.planetvideo.card.model.data;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.card.actions.BaseActionsWrapper;

/**
 * 分隔线卡片：可带文字，高度单位为 dp
 */
public class SeparatorLineData extends BaseActionsWrapper {
    private String text;
    private String color;
    @SerializedName("text_size")
    private int textSize;
    @SerializedName("text_color")
    private String textColor;
    private float height;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
