/*
 * Holds an avatar's width and height as floats, both 0 until set.
 */
package com.weibo.planetvideo.card.model.style;

import com.weibo.planetvideo.framework.base.BaseType;

public class AvatarStyle extends BaseType {
    public float width;
    public float height;

    public AvatarStyle() {
    }
}
