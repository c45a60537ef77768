/*
 * Describes a video picked for upload: original and compressed paths, dimensions, duration, cover,
 * channel choice, albums and tags. createVideoAttachment reads the file's metadata through
 * MediaMetadataRetriever and returns null when the file cannot be read or is not mp4 or 3gp.
 * Callers fill the remaining fields, and getContributeInfo turns the channel ids, tags and
 * contributeSource into a JSON string. The class and its VideoCover both implement Serializable.
 */
package com.weibo.planet.composer.send.data;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.weibo.planet.composer.model.ComposerAlbumInfo;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoAttachment implements Serializable {
    public long duration;
    public long channelId;
    public long subChannelId;

    public String originalFilePath;
    public String compressedFilePath;

    public String title;
    public int width;
    public int height;
    public int rotation;
    public VideoCover cover;
    public String channelName;
    public String subChannelName;

    public List<ComposerAlbumInfo> albums;
    public List<String> new_tags;
    public String bypass;

    /**
     * type -1: 默认值;0: 即时发布;1: Tab投稿;
     */
    public int contributeSource = -1;
    public String fid;

    /**
     * True only when a cover exists and has a non-empty path, so the empty cover that getCover
     * creates still counts as no cover.
     */
    public boolean hasCover() {
        return cover != null && !TextUtils.isEmpty(cover.path);
    }

    /**
     * Returns null rather than a partly filled object when reading fails or the mime type is
     * unsupported.
     */
    public static VideoAttachment createVideoAttachment(String path) {
        VideoAttachment videoAttachment = new VideoAttachment();
        videoAttachment.originalFilePath = path;
        if (setFileHeaderInfo(videoAttachment)) {
            return videoAttachment;
        }
        return null;
    }

    /**
     * Writes width, height, rotation and duration even for unsupported types, but returns false
     * for them, so createVideoAttachment drops the object. A missing metadata key makes parseInt
     * throw, which lands in the catch and also gives false.
     */
    private static boolean setFileHeaderInfo(VideoAttachment videoAttachment) {
        MediaMetadataRetriever meta = new MediaMetadataRetriever();
        try {
            meta.setDataSource(videoAttachment.originalFilePath);
            String type = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            boolean isSupport = "video/mp4".equals(type) || "video/3gp".equals(type);
            videoAttachment.width = Integer.parseInt(meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoAttachment.height = Integer.parseInt(meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            videoAttachment.rotation = Integer.parseInt(meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // A rotation of 90 or 270 swaps the sides so they describe the picture as displayed.
            // For example, a 1920x1080 stream with rotation 90 ends up with width 1080 and height
            // 1920.
            if (videoAttachment.rotation % 180 != 0) {
                int tmp = videoAttachment.width;
                videoAttachment.width = videoAttachment.height;
                videoAttachment.height = tmp;
            }
            videoAttachment.duration = Long.parseLong(meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // The success path releases here and never reaches the catch, so the catch does its
            // own release.
            meta.release();
            return isSupport;
        } catch (Exception e) {
            // release can throw too, so it is wrapped to keep the false result.
            try {
                meta.release();
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    /**
     * Creates an empty cover on first use so callers can write into it; hasCover stays false until
     * path is set.
     */
    public VideoCover getCover() {
        if (cover == null) {
            cover = new VideoCover();
        }
        return cover;
    }

    public void setCover(VideoCover videoCover) {
        this.cover = videoCover;
    }

    /**
     * 视频投稿类型
     */
    public String getContributeInfo() {
        // Produces, for example, {"channel_ids":[12,34],"tags":["a"],"type":1}. The "tags" key is
        // left out when new_tags is null, and an empty list gives an empty array. An exception
        // from put is swallowed, so the string holds whatever was added before it.
        JSONObject contribution = new JSONObject();
        try {
            JSONArray channelIds = new JSONArray();
            channelIds.put(channelId);
            channelIds.put(subChannelId);
            contribution.put("channel_ids", channelIds);
            if (new_tags != null) {
                JSONArray tags = new JSONArray();
                for (String trendName : new_tags) {
                    tags.put(trendName);
                }
                contribution.put("tags", tags);
            }
            // Reads -1 unless the caller set contributeSource.
            contribution.put("type", contributeSource);
        } catch (Exception e) {

        }
        return contribution.toString();
    }

    public static class VideoCover implements Serializable {
        public final static String COVER_TYPE_VIDEO_FRAME = "cover_type_video_frame";
        public final static String COVER_TYPE_ALBUM = "cover_type_album";
        public String originalPath;
        public String path;
        public String pid;
        public int width;
        public int height;
        public String type;
        public long cutTime;
    }
}
