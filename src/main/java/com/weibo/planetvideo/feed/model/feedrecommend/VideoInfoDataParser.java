/*
 * Gson deserializer attached to VideoInfo. It parses through RawVideoInfo, copies the result into
 * a plain VideoInfo, and passes that to PlayStartHelper.seekToPlayStart before returning it.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.weibo.planetvideo.video.playback2.PlayStartHelper;

import java.lang.reflect.Type;

public class VideoInfoDataParser implements JsonDeserializer<VideoInfo> {

    /**
     * 以RawVideoInfo反序列化, 避免再次进入本解析器造成递归。
     */
    @Override
    public VideoInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        VideoInfo videoInfo = new VideoInfo((VideoInfo) context.deserialize(json, RawVideoInfo.class));
        PlayStartHelper.seekToPlayStart(videoInfo);
        return videoInfo;
    }
}
