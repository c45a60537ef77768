package com.sina.weibo.player.model;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Map;

import tv.danmaku.ijk.media.player.streamadaptor.StreamTrack;

/**
 * One playable rendition of a video: its URL and resource type ("url", "local", "dashMediaId",
 * ...), its quality label and the limits the selector checks (fps, resolution). Durations are in
 * milliseconds, sizes in bytes, bitrates in bits per second.
 */
public class VideoTrack {

    public String videoUrl;
    public String resourceType;
    /** Quality as a number, 720 for "720p"; -1 when unknown. */
    public int qualityLabelInt = -1;
    public String qualityLabel;
    public String qualityDesc;
    public String qualityIcon;
    public String label;
    /** Position of the quality item in the source's stream list. */
    public int qualityItemIndex = -1;
    public boolean hasPlayInfo;
    public boolean fromManifest;
    public int width;
    public int height;
    public float fps;
    /** The shorter side, as the selector compares it with the scene limit. */
    public int resolution;
    public int duration;
    public long size;
    public int bitrate;
    public String videoCodecs;
    public String videoDecoder;
    /** Transcode details as JSON text. */
    public String extension;
    public boolean prefetchEnable = true;
    public int prefetchSize;
    public long prefetchStartPosition;
    public int tcpReceiveBuffer;
    /** From a DASH manifest: the stream's position and type (1 video, 2 manifest, 3 audio, 4 both). */
    public int index = -1;
    public int trackType;

    public VideoTrack(String videoUrl, String resourceType) {
        this.videoUrl = videoUrl;
        this.resourceType = resourceType;
    }

    /**
     * One entry of a stream list's "details": url, quality_label ("720p"), quality_desc,
     * quality_icon, label, width, height, fps, duration (ms), size, bitrate, video_codecs,
     * video_decoder, prefetch_enable, prefetch_size, prefetch_start, tcp_receive_buffer, extension.
     */
    public VideoTrack(JSONObject detail) {
        this(detail.optString("url", null), detail.optString("resource_type", "url"));
        qualityLabel = detail.optString("quality_label", null);
        qualityLabelInt = parseQualityLabel(qualityLabel);
        qualityDesc = detail.optString("quality_desc", null);
        qualityIcon = detail.optString("quality_icon", null);
        label = detail.optString("label", null);
        width = detail.optInt("width");
        height = detail.optInt("height");
        fps = (float) detail.optDouble("fps", 0);
        resolution = shorterSide(width, height, qualityLabelInt);
        duration = detail.optInt("duration");
        size = detail.optLong("size");
        bitrate = detail.optInt("bitrate");
        videoCodecs = detail.optString("video_codecs", null);
        videoDecoder = detail.optString("video_decoder", null);
        prefetchEnable = detail.optBoolean("prefetch_enable", true);
        prefetchSize = detail.optInt("prefetch_size");
        prefetchStartPosition = detail.optLong("prefetch_start");
        tcpReceiveBuffer = detail.optInt("tcp_receive_buffer");
        JSONObject ext = detail.optJSONObject("extension");
        extension = ext != null ? ext.toString() : detail.optString("extension", null);
        hasPlayInfo = !TextUtils.isEmpty(videoUrl);
    }

    /**
     * A stream of a DASH manifest, as the engine reports it.
     */
    public VideoTrack(StreamTrack track) {
        this(track.mUrl, "dashMediaId");
        fromManifest = true;
        hasPlayInfo = true;
        index = track.mIndex;
        trackType = track.mTrackType;
        qualityItemIndex = track.mQualityItemIndex;
        qualityLabel = track.mQualityLabel;
        qualityLabelInt = parseQualityLabel(track.mQualityLabel);
        qualityDesc = track.mQualityDesc;
        width = track.mWidth;
        height = track.mHeight;
        fps = track.mFps;
        resolution = shorterSide(width, height, qualityLabelInt);
        bitrate = track.mBandwidth;
        duration = (int) track.mDuration;
        size = track.mSize;
        videoCodecs = track.mCodecs;
        Map<String, String> ext = track.mExtension;
        if (ext != null && !ext.isEmpty()) {
            extension = new JSONObject(ext).toString();
        }
    }

    /**
     * The leading number of a label such as "720p" or "1080p60"; -1 when there is none.
     */
    static int parseQualityLabel(String label) {
        if (TextUtils.isEmpty(label)) {
            return -1;
        }
        int end = 0;
        while (end < label.length() && Character.isDigit(label.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return -1;
        }
        try {
            return Integer.parseInt(label.substring(0, end));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int shorterSide(int width, int height, int fallback) {
        if (width > 0 && height > 0) {
            return Math.min(width, height);
        }
        return Math.max(fallback, 0);
    }

    @Override
    public String toString() {
        return "VideoTrack{" + qualityLabel + "," + resourceType + "," + videoUrl + "}";
    }
}
