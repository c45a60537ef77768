/*
 * Mutable holder for player debug readings, such as frame rate, speed, size, decoder names and
 * position, which are filled in one field at a time and shown as text.
 */
package com.weibo.planet.video.model;

public class VideoDebugInfo {

    public float fps;
    public float speed;

    public int width;
    public int height;

    public String videoDecoder;
    public String audioDecoder;
    public String videoDecoderImpl;
    public String audioDecoderImpl;
    public float bandWidth;

    public int currentPosition;
    public int duration;

    public String resourceType;

    public String protocol;

    public float bitrate;

    public String playingQuality;

    public String selectedQuality;
}
