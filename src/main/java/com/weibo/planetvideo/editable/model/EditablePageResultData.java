/*
 * One page of a list, parsed with Gson: SerializedName maps each snake_case key to its field,
 * giving the total count, the cursor of the next page, a scheme string and the page's items.
 */
package com.weibo.planetvideo.editable.model;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

import java.util.List;

/**
 * One page of the favorite, watch later or history list.
 */
public class EditablePageResultData extends BaseType {
    @SerializedName("total_count")
    private int totalCount;
    @SerializedName("next_cursor")
    private long nextCursor;
    @SerializedName("scheme")
    private String scheme;
    /**
     * Null when the key is absent, so check it before iterating.
     */
    @SerializedName("show_list")
    private List<EditableVideoItemData> showList;

    public int getTotalCount() {
        return totalCount;
    }

    public long getNextCursor() {
        return nextCursor;
    }

    public String getScheme() {
        return scheme;
    }

    public List<EditableVideoItemData> getShowList() {
        return showList;
    }
}
