/*
 * Contribution settings: the chosen channel id plus the channel details, each a ChannelInfo with
 * its sub-channels.
 */
package com.weibo.planetvideo.composer.model;

import java.io.Serializable;
import java.util.List;

public class ContributeInfo implements Serializable {
    public Contribute contribution;

    public static class Contribute implements Serializable {
        public long selected_channel_id;
        public List<ChannelInfo> details;

    }
}
