/*
 * Immutable width and height pair set once in the constructor.
 */
package com.sina.weibo.player.logger2.model;

public class Size {
    public final int width;
    public final int height;

    public Size(int w, int h) {
        this.width = w;
        this.height = h;
    }
}
