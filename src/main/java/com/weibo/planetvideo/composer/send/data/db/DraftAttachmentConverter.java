/*
 * Converts a draft's VideoAttachment to and from a JSON string with a fresh Gson instance per
 * call, and DraftDaoImpl stores that string in the draft table's attachment column.
 */
package com.weibo.planetvideo.composer.send.data.db;

import com.google.gson.Gson;
import com.weibo.planetvideo.composer.send.data.VideoAttachment;

/**
 * 草稿发送数据Json转换
 */

public class DraftAttachmentConverter {

    public static VideoAttachment parseAttachment(String jsonAttachment) {
        Gson gson = new Gson();
        return gson.fromJson(jsonAttachment, VideoAttachment.class);
    }

    public static String attachmentToJson(VideoAttachment videoAttachment) {
        Gson gson = new Gson();
        return gson.toJson(videoAttachment);
    }

}
