/*
 * Serializable classification entry with a name, a channel id kept as a string, an int type, and a
 * chaining name setter.
 */
package com.weibo.planetvideo.discover.model;

import java.io.Serializable;

public class ChannelDetailClassification implements Serializable{
    public String name;
    public String channel_id;
    public int type;

    public ChannelDetailClassification setName(String name) {
        this.name = name;
        return this;
    }
}
