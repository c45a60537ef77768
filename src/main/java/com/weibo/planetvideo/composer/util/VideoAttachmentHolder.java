/*
 * Wraps a single VideoAttachment given at construction; the shown code never reassigns it.
 */
package com.weibo.planetvideo.composer.util;

import com.weibo.planetvideo.composer.send.data.VideoAttachment;

/** 持有一个视频附件 */

public class VideoAttachmentHolder {

    private VideoAttachment attachment;

    public VideoAttachmentHolder(VideoAttachment attachment) {
        this.attachment = attachment;
    }

    public VideoAttachment getAttachment() {
        return attachment;
    }
}
