/*
 * Wraps the series info that Gson reads from the serial_video key of a response.
 */
package com.weibo.planetvideo.video.model;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

/**
 * 系列视频信息
 */
public class SerialVideoResultData extends BaseType {
    @SerializedName("serial_video")
    public SeriesVideoInfo seriesVideoInfo;
}
