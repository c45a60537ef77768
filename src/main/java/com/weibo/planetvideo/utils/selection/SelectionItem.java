/*
 * Pairs a data value with its selection flag, which classes in this package write directly.
 */
package com.weibo.planetvideo.utils.selection;

public class SelectionItem<T> {
    public T data;
    boolean selected;

    public SelectionItem(T data, boolean selected) {
        this.data = data;
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
