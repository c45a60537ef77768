/*
 * A single ranking tab parsed from JSON, with its cid string and display title.
 */
package com.weibo.planetvideo.feed.model;

import com.weibo.planetvideo.framework.base.BaseType;

public class RankTabItemModel extends BaseType {
    public String cid;
    public String title;
}
