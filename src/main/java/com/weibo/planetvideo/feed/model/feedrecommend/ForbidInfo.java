/*
 * Holds a list of ForbidContent entries, each a forbid_type and forbid_text pair, plus a
 * feed_back_ext string. With no @SerializedName, Gson fills each field from the JSON key that
 * matches its exact Java name.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.weibo.planetvideo.framework.base.BaseType;

import java.util.List;

public class ForbidInfo extends BaseType {

    public static class ForbidContent extends BaseType {
        public String forbid_type;
        public String forbid_text;
    }

    private List<ForbidContent> forbid_content;
    private String feed_back_ext;

    public String getFeed_back_ext() {
        return feed_back_ext;
    }

    public void setFeed_back_ext(String feed_back_ext) {
        this.feed_back_ext = feed_back_ext;
    }

    /**
     * Returns the stored list reference directly, and null when forbid_content was missing.
     */
    public List<ForbidContent> getForbid_content() {
        return forbid_content;
    }

    public void setForbid_content(List<ForbidContent> forbid_content) {
        this.forbid_content = forbid_content;
    }
}
