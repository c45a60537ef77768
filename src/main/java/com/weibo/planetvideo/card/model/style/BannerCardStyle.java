/*
 * Adds nothing to BaseMultiItemStyle; it only gives banner cards their own style type.
 */
package com.weibo.planetvideo.card.model.style;

public class BannerCardStyle extends BaseMultiItemStyle {
    public BannerCardStyle() {
    }
}
