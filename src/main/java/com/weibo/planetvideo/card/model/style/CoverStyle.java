/*
 * Holds a cover's ratio and height as floats, both 0 until set.
 */
package com.weibo.planetvideo.card.model.style;

import com.weibo.planetvideo.framework.base.BaseType;

public class CoverStyle extends BaseType {
    public float ratio;
    public float height;

    public CoverStyle() {
    }
}
