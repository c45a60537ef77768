package com.weibo.planetvideo.message.data;

import com.weibo.planetvideo.feed.model.feedrecommend.MessageListItem;

/**
 * Message list item of type message_attitude.
 */
public class AttitudeItem extends MessageListItem {
}
