/*
 * Reads a hot-topics header from a generic CardItem and accepts it only when it holds exactly
 * three HotHeaderItem entries.
 */
package com.weibo.planetvideo.feed.model;

import com.weibo.planetvideo.framework.base.BaseType;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.utils.JsonUtils;

import java.io.Serializable;
import java.util.List;

public class HotHeaderData implements Serializable {

    public static class HotHeaderItem extends BaseType {
        public long cluster_id;
        public String cluster_id_str;
        public long version;
        public String title;
        public String icon;
        public String schema_url;
    }

    public List<HotHeaderItem> data;

    public static HotHeaderData fromGson(CardItem cardItem) {

        HotHeaderData hotHeaderData = null;

        // Serialising the CardItem and parsing the text back reads its JSON under this class's
        // shape, and keys that no field here names are dropped.
        String json = JsonUtils.toJson(cardItem);
        hotHeaderData = JsonUtils.fromJson(json, HotHeaderData.class);

        // A null result, a missing list or any other size, for example 2 or 4 items, returns null,
        // so callers must handle null.
        if (hotHeaderData != null && hotHeaderData.data != null && hotHeaderData.data.size() == 3) {
            return hotHeaderData;
        }
        return null;
    }
}
