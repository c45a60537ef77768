package com.weibo.planetvideo.message.data;

/**
 * A like received (message_attitude); it carries the same data as a MessageItem.
 */
public class AttitudeItem extends MessageItem {
}
