/*
 * Empty subclass of MessageItem that adds no fields or methods, so it differs only by type.
 */
package com.weibo.planetvideo.message.data;

import com.weibo.planetvideo.feed.model.feedrecommend.MessageItem;

public class VideoMessage extends MessageItem {
}
