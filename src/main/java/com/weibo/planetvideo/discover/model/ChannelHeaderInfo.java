/*
 * Header data for a channel, with its nested labels, built from a CardItem. parse serialises the
 * card's data to JSON, reads it as a list of headers, and keeps only the first entry.
 */
package com.weibo.planetvideo.discover.model;

import com.google.gson.reflect.TypeToken;
import com.weibo.planetvideo.framework.base.BaseType;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelHeaderInfo extends BaseType {
    /**
     * Label entry listed in channel_label, holding an id and a display name.
     */
    public static class ChannelLabel extends BaseType{
        public int label_id;
        public String label_name;
    }

    public String channel_bg;
    public long channel_id;
    public String channel_name;
    public String channel_type;
    public long channel_play_count;
    public String channel_video_play_count_text;
    public long channel_video_count;
    public int subscribe_count;
    public boolean subscribe;
    public int channel_label_select;
    public List<ChannelLabel> channel_label = new ArrayList<>();


    /**
     * Returns null when the card is null, parsing gives null or an empty list, or the first
     * element is null; entries after the first are dropped.
     */
    public static ChannelHeaderInfo parse(CardItem cardItem) {
        if (cardItem == null) {
            return null;
        }
        String json = JsonUtils.toJson(cardItem.data);
        List<ChannelHeaderInfo> tags = JsonUtils.fromJsonType(json, new TypeToken<List<ChannelHeaderInfo>>() {}.getType());
        // For example, data that serialises to an array of two headers yields the first one; an
        // empty array yields null.
        if (tags != null && !tags.isEmpty() && tags.get(0) != null) {
            return tags.get(0);
        }
        return null;
    }

}
