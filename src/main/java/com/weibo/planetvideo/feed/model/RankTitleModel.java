/*
 * A BaseType model that carries only a ranking section title string.
 */
package com.weibo.planetvideo.feed.model;

import com.weibo.planetvideo.framework.base.BaseType;

public class RankTitleModel extends BaseType {

    public String title;
}
