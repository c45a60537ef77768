/*
 * Data model for forbid details on a video: an extension string plus a list of ForbidContent
 * entries, each carrying its own type and text strings. It is reached through
 * Video_info.getForbid_info.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.weibo.planetvideo.feed.model.vlog.BaseType;

import java.util.List;

public class Forbid_Info extends BaseType {

    private String feed_back_ext;
    private List<ForbidContent> forbid_content;

    public String getFeed_back_ext() {
        return feed_back_ext;
    }

    public List<ForbidContent> getForbid_content() {
        return forbid_content;
    }

    public void setFeed_back_ext(String feed_back_ext) {
        this.feed_back_ext = feed_back_ext;
    }

    public void setForbid_content(List<ForbidContent> forbid_content) {
        this.forbid_content = forbid_content;
    }

    /**
     * Entries are exposed as public fields, not through accessors.
     */
    public static class ForbidContent extends BaseType {

        public String forbid_type;
        public String forbid_text;
    }
}
