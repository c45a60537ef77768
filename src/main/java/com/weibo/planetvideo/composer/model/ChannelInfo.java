/*
 * Serializable channel option for a submission, made of an id, display text and optional
 * sub-channels that each carry their own tag list.
 */
package com.weibo.planetvideo.composer.model;

import java.io.Serializable;
import java.util.List;

/**
 * 投稿信息中投稿频道信息结构
 */
public class ChannelInfo implements Serializable {
    /**频道id*/
    public long channel_id;
    /** 频道名称*/
    public String desc;
    /** 子频道信息*/
    public List<SubChannelInfo> sub_channels;

    /**
     * Sets only the id and text; sub_channels stays null until someone assigns it.
     */
    public ChannelInfo(long channel_id, String desc) {
        this.desc = desc;
        this.channel_id = channel_id;
    }

    public static class SubChannelInfo implements Serializable {

        public long sub_channel_id;
        public String name;
        public List<String> tags;

        /**
         * tags is left null by this constructor.
         */
        public SubChannelInfo(long sub_channel_id, String name) {
            this.name = name;
            this.sub_channel_id = sub_channel_id;
        }
    }

}
