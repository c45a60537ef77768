/*
 * Holds the text and images of a feed title row: a title and a subtitle, each with its own color
 * string and int size, a left image URL, an optional right image with a show flag, and a scheme
 * string. Every field is a private mutable value reached only through its getter and setter pair,
 * and no method checks or links one field to another.
 */
package com.weibo.planetvideo.card.model.data;

import com.weibo.planetvideo.card.actions.BaseActionsWrapper;

public class FeedTitle extends BaseActionsWrapper {

    private String title;
    private String title_color;
    /**
     * Both size fields are ints that read 0 until set; no unit or range is applied here, so
     * callers decide how to read them.
     */
    private int title_size;
    private String sub_title;
    private String sub_title_color;
    private int sub_title_size;
    private String left_image_url;
    /**
     * The flag is stored apart from right_image_url: a URL may be set while the flag is false, or
     * the reverse, and nothing in this class keeps them consistent.
     */
    private boolean  show_right_image;
    private String right_image_url;
    private String scheme;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_color() {
        return title_color;
    }

    public void setTitle_color(String title_color) {
        this.title_color = title_color;
    }

    public int getTitle_size() {
        return title_size;
    }

    public void setTitle_size(int title_size) {
        this.title_size = title_size;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getSub_title_color() {
        return sub_title_color;
    }

    public void setSub_title_color(String sub_title_color) {
        this.sub_title_color = sub_title_color;
    }

    public int getSub_title_size() {
        return sub_title_size;
    }

    public void setSub_title_size(int sub_title_size) {
        this.sub_title_size = sub_title_size;
    }

    public String getLeft_image_url() {
        return left_image_url;
    }

    public void setLeft_image_url(String left_image_url) {
        this.left_image_url = left_image_url;
    }

    public boolean isShow_right_image() {
        return show_right_image;
    }

    public void setShow_right_image(boolean show_right_image) {
        this.show_right_image = show_right_image;
    }

    public String getRight_image_url() {
        return right_image_url;
    }

    public void setRight_image_url(String right_image_url) {
        this.right_image_url = right_image_url;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
