/*
 * Converts a feed VideoInfo into the player's models: a TaggedValue keyed by media id, a
 * VideoTrackInfo listing the MP4 renditions, and a VideoSource. The VideoSource carries these plus
 * the post itself, its mid and an action log. createVideoSource is the common entry;
 * VideoPrefetcher uses it together with createMediaInfo to resolve tracks for prefetching.
 * appendActionLog fills in any expected ext keys that are missing before the source stores the
 * log.
 */
package com.weibo.planetvideo.utils;

import android.text.TextUtils;

import com.sina.weibo.player.model.TaggedValue;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.utils.VideoTrackInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.MediaInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.Videos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoSourceUtils {

    public static TaggedValue createMediaInfo(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return null;
        }
        // The media id as a string fills both tag values, and the video's protocols are carried as
        // the third value.
        String streamTag = "" + videoInfo.getMediaId();
        return new TaggedValue(streamTag, streamTag, videoInfo.getProtocols());
    }

    public static TaggedValue createGeneralMediaInfo(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return null;
        }
        String streamTag = "" + videoInfo.getMediaId();
        // Uses the same tag as createMediaInfo but puts the fixed "general" value in place of the
        // video's protocols; it is used for the screencast type below.
        return new TaggedValue(streamTag, streamTag, "general");
    }

    /**
     * Builds up to four tracks in fixed order: 1080p, 720p, hd as 480 and ld as 360, with
     * qualityItemIndex 0 to 3. Missing renditions are skipped without renumbering, so a video with
     * only 720p and ld gets indexes 1 and 3. With a videos block but no renditions, the list is
     * empty rather than null.
     */
    public static VideoTrackInfo buildVideoTracks(VideoInfo info) {
        if (info == null) {
            return null;
        }
        Videos videos = info.getVideos();
        if (videos == null) {
            return null;
        }
        VideoTrackInfo videoTrackInfo = new VideoTrackInfo();
        List<VideoTrack> videoTracks = new ArrayList<>();
        MediaInfo mediaInfo = videos.getMp4_1080p();
        VideoTrack videoTrack;
        if (mediaInfo != null) {
            videoTrack = new VideoTrack(mediaInfo.getUrl(), mediaInfo.getLabel());
            videoTrack.hasPlayInfo = true;
            videoTrack.qualityLabelInt = 1080;
            videoTrack.resolution = 1080;
            videoTrack.qualityLabel = mediaInfo.getQuality_label();
            videoTrack.label = mediaInfo.getLabel();
            videoTrack.qualityItemIndex = 0;
            videoTrack.width = mediaInfo.getWidth();
            videoTrack.height = mediaInfo.getHeight();
            videoTrack.duration = (int) mediaInfo.getDuration();
            videoTracks.add(videoTrack);
        }
        mediaInfo = videos.getMp4_720p();
        if (mediaInfo != null) {
            videoTrack = new VideoTrack(mediaInfo.getUrl(), mediaInfo.getLabel());
            videoTrack.hasPlayInfo = true;
            videoTrack.qualityLabelInt = 720;
            videoTrack.resolution = 720;
            videoTrack.qualityLabel = mediaInfo.getQuality_label();
            videoTrack.label = mediaInfo.getLabel();
            videoTrack.qualityItemIndex = 1;
            videoTrack.width = mediaInfo.getWidth();
            videoTrack.height = mediaInfo.getHeight();
            videoTrack.duration = (int) mediaInfo.getDuration();
            videoTracks.add(videoTrack);
        }
        mediaInfo = videos.getMp4_hd();
        if (mediaInfo != null) {
            videoTrack = new VideoTrack(mediaInfo.getUrl(), mediaInfo.getLabel());
            videoTrack.hasPlayInfo = true;
            videoTrack.qualityLabelInt = 480;
            videoTrack.resolution = 480;
            videoTrack.qualityLabel = mediaInfo.getQuality_label();
            videoTrack.label = mediaInfo.getLabel();
            videoTrack.qualityItemIndex = 2;
            videoTrack.width = mediaInfo.getWidth();
            videoTrack.height = mediaInfo.getHeight();
            videoTrack.duration = (int) mediaInfo.getDuration();
            videoTracks.add(videoTrack);
        }
        mediaInfo = videos.getMp4_ld();
        if (mediaInfo != null) {
            videoTrack = new VideoTrack(mediaInfo.getUrl(), mediaInfo.getLabel());
            videoTrack.hasPlayInfo = true;
            videoTrack.qualityLabelInt = 360;
            videoTrack.resolution = 360;
            videoTrack.qualityLabel = mediaInfo.getQuality_label();
            videoTrack.label = mediaInfo.getLabel();
            videoTrack.qualityItemIndex = 3;
            videoTrack.width = mediaInfo.getWidth();
            videoTrack.height = mediaInfo.getHeight();
            videoTrack.duration = (int) mediaInfo.getDuration();
            videoTracks.add(videoTrack);
        }
        videoTrackInfo.tracks = videoTracks;
        return videoTrackInfo;
    }

    public static VideoSource createVideoSource(VideoInfo info, boolean isAutoPlay) {
        return createVideoSourceWithType(info, isAutoPlay, "video");
    }

    /**
     * The same media id string serves as both the source id and the play-position key.
     */
    public static VideoSource createVideoSourceWithType(VideoInfo info, boolean isAutoPlay, String vt) {
        if (info == null) {
            return null;
        }

        VideoSource videoSource = VideoSource.create("" + info.getMediaId());
        if (videoSource != null) {
            videoSource.setPlayPositionKey("" + info.getMediaId());
            videoSource.setVideoType(vt);
            // Only the screencast type gets the general media info; every other vt, including the
            // default "video", gets the protocol-based one.
            if ("screencast_player_type".equals(vt)) {
                videoSource.putBusinessInfo("media_info", VideoSourceUtils.createGeneralMediaInfo(info));
            } else {
                videoSource.putBusinessInfo("media_info", VideoSourceUtils.createMediaInfo(info));
            }
            videoSource.putBusinessInfo("video_extra_info", info.getRecomInfo());
            videoSource.putBusinessInfo("video_blog", info);
            videoSource.putBusinessInfo("mid", String.valueOf(info.getMid()));
            // The tracks value is null when the post has no videos block.
            videoSource.putBusinessInfo("video_tracks", buildVideoTracks(info));
            String action = info.getAction_log();
            appendActionLog(videoSource, action, isAutoPlay);
        }

        return videoSource;
    }

    /**
     * Missing markers are appended to ext as empty fields, and isautoplay is set to 1 or 0. For
     * example, ext "a:1" with autoplay on becomes
     * "a:1|main_id:|previous_id:|chains:|isautoplay:1". Without an ext key, optString yields "",
     * so the result starts with "|main_id:". The checks are substring matches, so any occurrence
     * of a name counts as present.
     */
    public static void appendActionLog(VideoSource videoSource, String action, boolean isAutoPlay) {
        // Nothing is stored for an empty action or a null source. Invalid JSON throws inside the
        // try, the exception is swallowed, and no action_log entry is set.
        if (!TextUtils.isEmpty(action) && videoSource != null) {
            try {
                JSONObject actionLogObj = new JSONObject(action);
                String ext = actionLogObj.optString("ext");
                if (!ext.contains("main_id")) {
                    ext += "|main_id:";
                }
                if (!ext.contains("previous_id")) {
                    ext += "|previous_id:";
                }
                if (!ext.contains("chains")) {
                    ext += "|chains:";
                }
                if (!ext.contains("isautoplay")) {
                    if (isAutoPlay) {
                        ext += "|isautoplay:1";
                    } else {
                        ext += "|isautoplay:0";
                    }
                }
                actionLogObj.put("ext", ext);
                videoSource.putBusinessInfo("action_log", actionLogObj.toString());
            } catch (Exception ignored) {
            }
        }
    }
}
