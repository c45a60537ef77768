/*
 * Plain holder for playback debug details: video size, selected and playing quality, protocol,
 * resource type, decoder and MPD debug text.
 */
package com.weibo.planetvideo.video.model;

public class VideoDebugInfo {

    public int width;
    public int height;
    public String selectedQuality;
    public String playingQuality;
    public String protocol;
    public String resourceType;
    public String decoder;

    public String mpdDebugInfo;

}
