/*
 * Holds one video's upload data: source and compressed paths, metadata read from the file, channel
 * and tag choices, the cover and the contribution source. createVideoAttachment probes the file
 * with MediaMetadataRetriever and yields null unless the MIME type is MP4 or 3GP and every
 * metadata field parses, and it stores width and height in display orientation. getContributeInfo
 * turns the channel, tags, source type and reprint origin into the JSON string for a contribution
 * request. Drafts save the whole object as Gson JSON through its public fields.
 */
package com.weibo.planetvideo.composer.send.data;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.weibo.planetvideo.composer.model.ComposerAlbumInfo;
import com.weibo.planetvideo.composer.model.RecomTag;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoAttachment implements Serializable {
    public String fid;
    public String title;    //标题
    public String content;  //微博内容
    public long duration;   //时长，毫秒数
    public String originalFilePath; //原始文件路径
    public String compressedFilePath;
    public String mimeType; //文件类型
    public int width;       //视频宽 像素数
    public int height;  //视频高 像素数
    public int rotation;//视频角度
    public long subChannelId;
    public String subChannelName;
    public long channelId;
    public String channelName;
    public String mediaId;
    public List<RecomTag> recomTagList;
    public String reprintFrom;  //转载来源，只有转载时使用
    public VideoCover cover;
    /**
     * isOriginalVideo treats 0 as original, and getContributeInfo attaches reprintFrom only when
     * this is 1.
     */
    public int contributeSource = -1;   //投稿来源类型，0 原创，1 转载，默认-1

    public List<ComposerAlbumInfo> albums; //图集

    public String bypass;

    public boolean hasCover() {
        return cover != null && !TextUtils.isEmpty(cover.path);
    }

    /**
     * Returns null when the file can't be read, lacks a metadata field that is parsed, or isn't
     * MP4/3GP, and the partly filled object is discarded in those cases.
     */
    public static VideoAttachment createVideoAttachment(String filePath) {
        VideoAttachment videoAttachment = new VideoAttachment();
        videoAttachment.originalFilePath = filePath;
        if (setFileHeaderInfo(videoAttachment)) {
            return videoAttachment;
        } else {
            return null;
        }
    }

    /**
     * Fills mimeType, width, height, rotation and duration, then returns whether the MIME type is
     * video/mp4 or video/3gp. Any exception, including a missing key whose null makes parseInt
     * throw, releases the retriever and returns false, while fields set before the failure stay on
     * the object.
     */
    private static boolean setFileHeaderInfo(VideoAttachment videoAttachment) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoAttachment.originalFilePath);
            String mime = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            boolean isVideo = false;
            if ("video/mp4".equals(mime) || "video/3gp".equals(mime)) {
                isVideo = true;
            }
            videoAttachment.mimeType = mime;
            videoAttachment.width = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoAttachment.height = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            videoAttachment.rotation = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // At 90 or 270 degrees the frame is stored sideways, so the dimensions swap: 1920x1080
            // with rotation 90 becomes width 1080, height 1920, while 0 and 180 leave them as
            // read.
            if (videoAttachment.rotation % 180 != 0) {
                int temp = videoAttachment.width;
                videoAttachment.width = videoAttachment.height;
                videoAttachment.height = temp;
            }
            videoAttachment.duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            mediaMetadataRetriever.release();
            return isVideo;
        } catch (Exception e) {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
            return false;
        }
    }

   /**
    * Lazily creates an empty cover so callers can set its fields without a null check, though
    * hasCover stays false until path is non-empty.
    */
   public VideoCover getCover() {
        if (cover == null) {
            cover = new VideoCover();
        }
        return cover;
    }

    public void setCover(VideoCover cover) {
        this.cover = cover;
    }

    /**
     * 获取投稿requestData
     */
    public String getContributeInfo() {
        JSONObject contributeInfo = new JSONObject();
        try {
            JSONArray channelIdArray = new JSONArray();
            // Only subChannelId is sent, as a one-element array, and channelId is not part of the
            // request.
            channelIdArray.put(subChannelId);
            contributeInfo.put("channel_ids", channelIdArray);

            if(recomTagList != null && !recomTagList.isEmpty()) {
                JSONArray recomTagsArray = new JSONArray();
                for (RecomTag tag : recomTagList) {
                    // Each tag is turned into a JSON string by Gson and parsed back into a
                    // JSONObject so its fields nest as objects rather than as quoted strings.
                    recomTagsArray.put(new JSONObject(new Gson().toJson(tag)));
                }
                contributeInfo.put("recom_tags", recomTagsArray);
            }

            contributeInfo.put("type", contributeSource);

            // Example: subChannelId 12, no tags, contributeSource 1 and reprintFrom "x" give
            // {"channel_ids":[12],"type":1,"video_source":"x"}.
            if (!TextUtils.isEmpty(reprintFrom) && contributeSource == 1) {
                contributeInfo.put("video_source", reprintFrom);
            }
        } catch (Exception e) {

        }
        // If a put throws, the keys added before it are still returned, not an empty object.
        return contributeInfo.toString();
    }

    public boolean isOriginalVideo() {
        return contributeSource == 0;
    }

    public static class VideoCover implements Serializable {
        public static final String COVER_TYPE_VIDEO_FRAME = "cover_type_video_frame"; //来自视频帧
        public static final String COVER_TYPE_ALBUM = "cover_type_album";//来自相册
        public String type; //COVER_TYPE_VIDEO_FRAME,COVER_TYPE_ALBUM
        public String originalPath;  //封面原始图路径
        public String path; //封面图路径
        public long cutTime;//选择视频帧时间
        public String url;

        public int width;

        public int height;

        public String pid;

    }

}
