/*
 * Data for a text card: alignment, text with its colour and size, an arrow image, an arrow flag
 * and a scheme. The fields keep snake-case names without @SerializedName, and the accessors follow
 * them, as in getText_align and isShow_arrow. An unset text_align stays 0, which is none of the
 * three listed alignments, and show_arrow defaults to false.
 */
package com.weibo.planetvideo.card.model.data;

import com.weibo.planetvideo.card.actions.BaseActionsWrapper;

/**
 * 文字卡片：text_align 1 居左、2 居中、3 居右，可带箭头
 */
public class TextCardData extends BaseActionsWrapper {
    private int text_align;
    private String text;
    private String text_color;
    private int text_size;
    private String arrow_img;
    private boolean show_arrow;
    private String scheme;

    public int getText_align() {
        return text_align;
    }

    public void setText_align(int text_align) {
        this.text_align = text_align;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public int getText_size() {
        return text_size;
    }

    public void setText_size(int text_size) {
        this.text_size = text_size;
    }

    public String getArrow_img() {
        return arrow_img;
    }

    public void setArrow_img(String arrow_img) {
        this.arrow_img = arrow_img;
    }

    public boolean isShow_arrow() {
        return show_arrow;
    }

    public void setShow_arrow(boolean show_arrow) {
        this.show_arrow = show_arrow;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
