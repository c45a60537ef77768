/*
 * A mutable pair of strings, a tip and a word, with plain getters and setters; both start as null.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.weibo.planetvideo.framework.base.BaseType;

/**
 * 搜索框里轮换的热词：tip 是前缀提示，word 是搜索的词
 */
public class SearchHotWord extends BaseType {
    private String tip;
    private String word;

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
