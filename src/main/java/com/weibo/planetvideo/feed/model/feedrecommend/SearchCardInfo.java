/*
 * Search box card with placeholder text, a list of SearchHotWord entries from hot_words and an int
 * refresh_interval, filled by Gson and exposed through getters and setters.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

import java.util.List;

public class SearchCardInfo extends BaseType {
    private String placeholder;
    @SerializedName("hot_words")
    private List<SearchHotWord> hotWords;
    /**
     * Stays 0 when refresh_interval is missing, so any caller that uses it as a period must handle
     * zero.
     */
    @SerializedName("refresh_interval")
    private int refreshInterval;

    public String getPlaceholder() {
        return placeholder;
    }

    public List<SearchHotWord> getHotWords() {
        return hotWords;
    }

    public void setHotWords(List<SearchHotWord> hotWords) {
        this.hotWords = hotWords;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
}
