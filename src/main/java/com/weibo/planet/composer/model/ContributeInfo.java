/*
 * Wraps a list of ChannelInfo entries together with the id of the selected channel.
 */
package com.weibo.planet.composer.model;

import java.util.List;

public class ContributeInfo {

    public Contribute contribution;

    public static class Contribute {
        public List<ChannelInfo> details;
        public long selected_channel_id;
    }
}
