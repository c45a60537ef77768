/*
 * Plain holders for a channel and its sub-channels, each with an id, a display string and a list
 * that the constructors leave null.
 */
package com.weibo.planet.composer.model;

import java.util.List;

public class ChannelInfo {

    public String desc;
    public List<SubChannelInfo> sub_channels;
    public long channel_id;

    /**
     * Only desc and channel_id are set; sub_channels stays null until assigned.
     */
    public ChannelInfo(long channelId, String desc) {
        this.desc = desc;
        this.channel_id = channelId;
    }

    public static class SubChannelInfo {
        public String name;
        public long sub_channel_id;
        public List<String> tags;

        /**
         * tags stays null until assigned.
         */
        public SubChannelInfo(long subChannelId, String name) {
            this.name = name;
            this.sub_channel_id = subChannelId;
        }

    }
}
