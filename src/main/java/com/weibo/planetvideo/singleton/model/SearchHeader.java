/*
 * Serializable description of one search result tab: the result count, a type, the display text, a
 * key and a scheme.
 */
package com.weibo.planetvideo.singleton.model;

import java.io.Serializable;

public class SearchHeader implements Serializable {

    public int count;
    public int type;
    public String text;
    public String key;
    public String scheme;
}
