/*
 * Two int flags read from the auto_play and video_unmute JSON keys, both left at 0 when the keys
 * are absent.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

public class AutoPlayInfo extends BaseType{
    @SerializedName("auto_play")
    public int autoPlay;
    @SerializedName("video_unmute")
    public int videoUnmute;
}
