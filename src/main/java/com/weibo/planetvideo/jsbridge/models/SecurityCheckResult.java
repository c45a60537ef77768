/*
 * Holds the API names a page may call; the list starts empty, and setAccessApiList replaces it
 * with whatever reference it is given.
 */
package com.weibo.planetvideo.jsbridge.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The bridge APIs one named page may call.
 */
public class SecurityCheckResult {
    private List<String> accessApiList = new ArrayList<>();

    public List<String> getAccessApiList() {
        return accessApiList;
    }

    public void setAccessApiList(List<String> accessApiList) {
        this.accessApiList = accessApiList;
    }
}
