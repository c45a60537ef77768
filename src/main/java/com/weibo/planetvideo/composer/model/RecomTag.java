/*
 * Serializable short-video tag paired with a resource code that tells recommended tags apart from
 * ones the user made.
 */
package com.weibo.planetvideo.composer.model;

import java.io.Serializable;

/**
 * 短视频标签：resource 0 is a recommended tag, 1 one the user made.
 */
public class RecomTag implements Serializable {
    private String tag;
    /**
     * Defaults to 0, the recommended value, when never set.
     */
    private int resource;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }
}
