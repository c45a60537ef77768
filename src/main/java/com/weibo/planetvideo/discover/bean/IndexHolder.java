/*
 * Mutable int holder whose setter returns the same object, so the assignment can be chained onto
 * construction.
 */
package com.weibo.planetvideo.discover.bean;

public class IndexHolder {
    private int index;

    public int getIndex() {
        return index;
    }

    public IndexHolder setIndex(int index) {
        this.index = index;
        return this;
    }
}
