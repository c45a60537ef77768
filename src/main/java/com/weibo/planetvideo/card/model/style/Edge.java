/*
 * Holds four float offsets, left, right, top and bottom, used as margin and padding in the card
 * styles; each starts at 0.
 */
package com.weibo.planetvideo.card.model.style;

import com.weibo.planetvideo.framework.base.BaseType;

public class Edge extends BaseType {
    public float left;
    public float right;
    public float top;
    public float bottom;

    public Edge() {
    }
}
