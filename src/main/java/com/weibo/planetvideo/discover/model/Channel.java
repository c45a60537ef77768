package com.weibo.planetvideo.discover.model;

import com.google.gson.reflect.TypeToken;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.model.CardItem;
import com.weibo.planetvideo.framework.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Channel implements Serializable {
    public long channel_id;
    public long author_count;
    public long video_count;
    public long channel_video_total_count;
    public String channel_id_str;
    public String channel_name;
    public String channel_type;
    public String channel_cover;
    public String text;
    public String schema;
    public int left_video_count;
    public long subscribe_count;
    public List<VideoInfo> videoInfo = new ArrayList<>();
    public boolean subscribe;
    public int order;

    public Channel setChannelName(String channelName) {
        this.channel_name = channelName;
        return this;
    }

    /**
     * Converts by a JSON round trip and expects cardItem.data to be an array of channels. A null
     * card gives null.
     */
    public static List<Channel> parse(CardItem cardItem) {
        if (cardItem == null) {
            return null;
        }
        String json = JsonUtils.toJson(cardItem.data);
        List<Channel> tags = JsonUtils.fromJsonType(json, new TypeToken<List<Channel>>() {}.getType());
        return tags;
    }

    /**
     * First channel of the array, or null when there is none.
     */
    public static Channel parseFirst(CardItem cardItem) {
        List<Channel> channels = parse(cardItem);
        if (channels != null && !channels.isEmpty()) {
            return channels.get(0);
        }
        return null;
    }

    /**
     * Same round trip as parse, but for data that is a single channel object.
     */
    public static Channel parseSingle(CardItem cardItem) {
        if (cardItem == null) {
            return null;
        }
        String json = JsonUtils.toJson(cardItem.data);
        Channel channel = JsonUtils.fromJson(json, Channel.class);
        return channel;
    }

    /**
     * Copy holding only order, channel_id and subscribe; every other field keeps its default.
     */
    public Channel simple() {
        Channel channel = new Channel();
        channel.order = this.order;
        channel.channel_id = this.channel_id;
        channel.subscribe = this.subscribe;
        return channel;
    }
}
