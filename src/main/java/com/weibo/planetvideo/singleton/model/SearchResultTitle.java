/*
 * Serializable title row for search results, with left and right texts and a type that can only be
 * read, plus a line flag that can also be set.
 */
package com.weibo.planetvideo.singleton.model;

import java.io.Serializable;

public class SearchResultTitle implements Serializable {
    private String top_left_text;
    private String top_right_text;
    /**
     * Starts as true, so a title shows its line unless setHasLine(false) is called.
     */
    public boolean hasLine = true;
    private int type;

    public String getTop_left_text() {
        return top_left_text;
    }

    public int getType() {
        return type;
    }

    public String getTop_right_text() {
        return top_right_text;
    }

    public boolean isHasLine() {
        return hasLine;
    }

    public void setHasLine(boolean hasLine) {
        this.hasLine = hasLine;
    }
}
