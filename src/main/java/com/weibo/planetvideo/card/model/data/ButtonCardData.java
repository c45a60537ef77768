/*
 * Data for a button card: alignment, label text with its colour and size, background colour,
 * corner radius, width, height and a scheme. Each field has a plain getter and setter with no
 * checks, so unset ints stay 0 and unset strings stay null.
 */
package com.weibo.planetvideo.card.model.data;

import com.weibo.planetvideo.card.actions.BaseActionsWrapper;

/**
 * 按钮卡片：align 1 居左、2 居中、3 居右；宽高和圆角单位为 dp
 */
public class ButtonCardData extends BaseActionsWrapper {
    /**
     * An unset value stays 0, which is none of the three alignments listed in the class comment.
     */
    private int align;
    private String text;
    /**
     * Colours are kept as strings, and nothing here checks their format.
     */
    private String text_color;
    private int text_size;
    private String bg_color;
    /**
     * Stored as given, with no conversion from dp to pixels done here.
     */
    private int radius;
    private int width;
    private int height;
    /**
     * Stored as given, with no validation, so it may be null or empty.
     */
    private String scheme;

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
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

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
