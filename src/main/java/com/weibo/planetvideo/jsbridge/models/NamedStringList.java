package com.weibo.planetvideo.jsbridge.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A name with a list of strings, e.g. a page's name with the values it declared.
 */
public class NamedStringList {
    private String name;
    private List<String> list = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getList() {
        return list;
    }
}
