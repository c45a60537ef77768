/*
 * A flat record describing one encoded stream: duration and size; video codec, width, height, fps
 * and sar; audio codec, rate, bit depth, channels and sample format; plus quality strings,
 * protocol, MIME type, watermark, a type code and the URL. Every field has a getter and a setter,
 * and none of them converts or checks values. It extends the BaseType of the vlog package, not the
 * framework one that Cover and the other models use.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.weibo.planetvideo.feed.model.vlog.BaseType;

/**
 * Describes one encoded stream. A key missing from the payload leaves its field at the Java
 * default, 0 or null, so a 0 width, height or bitrate cannot be told apart from an absent one.
 */
public class MediaInfo extends BaseType {
    /**
     * double, so fractional durations survive parsing.
     */
    private double duration;
    /**
     * size and bitrate are long, so values above Integer.MAX_VALUE (about 2.1 billion) still fit.
     */
    private long size;
    /**
     * Codec names stay as text, exactly as received.
     */
    private String video_codecs;
    private int audio_sample_rate;
    private String quality_desc;
    private long bitrate;
    private String protocol;
    private int audio_bits_per_sample;
    private String mime;
    /**
     * Width and height stay as separate ints; nothing here derives an aspect ratio from them or
     * from sar.
     */
    private int width;
    private int height;
    private String label;
    /**
     * Kept as raw text; nothing here parses the range.
     */
    private String prefetch_range;
    private String audio_codecs;
    /**
     * Held as float to keep fractional rates such as 29.97.
     */
    private float fps;
    /**
     * Kept as a string; nothing here parses it.
     */
    private String sar;
    private int audio_channels;
    private String audio_sample_fmt;
    /**
     * quality_desc and quality_label are kept side by side, and neither is derived from the other.
     */
    private String quality_label;
    private String watermark;
    /**
     * An int code whose values are not defined in this class.
     */
    private int type;
    private String url;

    public int getAudio_bits_per_sample() {
        return audio_bits_per_sample;
    }

    public int getAudio_channels() {
        return audio_channels;
    }

    public String getAudio_codecs() {
        return audio_codecs;
    }

    public String getAudio_sample_fmt() {
        return audio_sample_fmt;
    }

    public int getAudio_sample_rate() {
        return audio_sample_rate;
    }

    public long getBitrate() {
        return bitrate;
    }

    /**
     * Returns the stored double unchanged; no unit conversion happens here.
     */
    public double getDuration() {
        return duration;
    }

    public float getFps() {
        return fps;
    }

    public int getHeight() {
        return height;
    }

    public String getLabel() {
        return label;
    }

    public String getMime() {
        return mime;
    }

    public String getPrefetch_range() {
        return prefetch_range;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getQuality_desc() {
        return quality_desc;
    }

    public String getQuality_label() {
        return quality_label;
    }

    public String getSar() {
        return sar;
    }

    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getVideo_codecs() {
        return video_codecs;
    }

    public String getWatermark() {
        return watermark;
    }

    public int getWidth() {
        return width;
    }

    /**
     * The setters store their argument as is, so a zero or negative value is kept without
     * complaint.
     */
    public void setAudio_bits_per_sample(int audio_bits_per_sample) {
        this.audio_bits_per_sample = audio_bits_per_sample;
    }

    public void setAudio_channels(int audio_channels) {
        this.audio_channels = audio_channels;
    }

    public void setAudio_codecs(String audio_codecs) {
        this.audio_codecs = audio_codecs;
    }

    public void setAudio_sample_fmt(String audio_sample_fmt) {
        this.audio_sample_fmt = audio_sample_fmt;
    }

    public void setAudio_sample_rate(int audio_sample_rate) {
        this.audio_sample_rate = audio_sample_rate;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    /**
     * Takes an int, so any rate set through here is whole, e.g. 30 is stored as 30.0f.
     */
    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setPrefetch_range(String prefetch_range) {
        this.prefetch_range = prefetch_range;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setQuality_desc(String quality_desc) {
        this.quality_desc = quality_desc;
    }

    public void setQuality_label(String quality_label) {
        this.quality_label = quality_label;
    }

    public void setSar(String sar) {
        this.sar = sar;
    }

    /**
     * Takes a long, matching the field, so nothing is narrowed on the way in.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideo_codecs(String video_codecs) {
        this.video_codecs = video_codecs;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
