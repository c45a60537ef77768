package com.sina.weibo.player.model;

import java.util.Arrays;

/**
 * A tag with a value and a list of further values; for a video's media info the tag is the stream
 * tag, the value the media id and the values the protocols it is served in.
 */
public class TaggedValue {

    public final String key;
    public final String value;
    public final String[] values;

    public TaggedValue(String key, String value, String... values) {
        this.key = key;
        this.value = value;
        this.values = values;
    }

    @Override
    public String toString() {
        return "TaggedValue{" + key + "," + value + "," + Arrays.toString(values) + "}";
    }
}
