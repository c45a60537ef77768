/*
 * Gson-mapped tag shown on a video, holding a numeric style, a schema string and display text.
 * VideoInfo.getFirstRecommendVideoTag selects tags by comparing tag_style with a requested style.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.weibo.planetvideo.framework.base.BaseType;

public class VideoTag extends BaseType {

    private long tag_style;
    private String tag_schema;
    private String tag_text;

    public long getTag_style() {
        return tag_style;
    }

    public void setTag_style(long tag_style) {
        this.tag_style = tag_style;
    }

    public String getTag_schema() {
        return tag_schema;
    }

    public void setTag_schema(String tag_schema) {
        this.tag_schema = tag_schema;
    }

    public String getTag_text() {
        return tag_text;
    }

    public void setTag_text(String tag_text) {
        this.tag_text = tag_text;
    }
}
