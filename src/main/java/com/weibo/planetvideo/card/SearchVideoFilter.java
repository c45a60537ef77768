/*
 * Gson model holding the filter columns read from filter_columns. The list is null when that key
 * is missing from the JSON.
 */
package com.weibo.planetvideo.card;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

import java.util.List;

/**
 * 搜索视频结果的筛选器（card list 的 header_type 为 1 时的 header_data）
 */
public class SearchVideoFilter extends BaseType {
    @SerializedName("filter_columns")
    private List<FilterColumns> filterColumns;

    public List<FilterColumns> getFilterColumns() {
        return filterColumns;
    }
}
