/*
 * Data model for a tag attached to a video: display text, a schema string and a numeric style.
 * Video_info keeps lists of these and picks from recommend_tag by style.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.weibo.planetvideo.feed.model.vlog.BaseType;

public class Video_tag extends BaseType {

    private String tag_text;
    private String tag_schema;
    /**
     * Stored as long; Video_info compares it against an int style argument.
     */
    private long tag_style;

    public String getTag_schema() {
        return tag_schema;
    }

    public long getTag_style() {
        return tag_style;
    }

    public String getTag_text() {
        return tag_text;
    }

    public void setTag_schema(String tag_schema) {
        this.tag_schema = tag_schema;
    }

    public void setTag_style(long tag_style) {
        this.tag_style = tag_style;
    }

    public void setTag_text(String tag_text) {
        this.tag_text = tag_text;
    }
}
