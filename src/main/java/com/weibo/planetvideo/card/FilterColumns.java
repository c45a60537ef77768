/*
 * Gson model for one column of search-result filters: the request parameter name, its default
 * selection and the items to choose from. FilterItem's isSelected is transient, so Gson skips it
 * and it is false after parsing.
 */
package com.weibo.planetvideo.card;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

import java.util.List;

/**
 * 搜索结果的一列筛选项：field_name 是请求参数名，每项的 code 是参数值
 */
public class FilterColumns extends BaseType {
    @SerializedName("field_name")
    private String fieldName;
    @SerializedName("default_selection")
    private String defaultSelection;
    @SerializedName("filter_item")
    private List<FilterItem> filterItem;

    public String getFieldName() {
        return fieldName;
    }

    public String getDefaultSelection() {
        return defaultSelection;
    }

    public List<FilterItem> getFilterItem() {
        return filterItem;
    }

    public static class FilterItem extends BaseType {
        private String code;
        private String desc;
        /**
         * 界面上的选中状态，不来自服务器
         */
        public transient boolean isSelected;

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }
}
