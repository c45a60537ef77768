/*
 * Builds the parameters for a media upload and reads width, height, rotation and duration from a
 * local media file. buildUploadParam derives a per-user file key from the uid and the path, and
 * looks up any saved resume tag. It takes the session token from the user and the app key from the
 * config, hashes the file, and packs the media metadata into a JSON payload for the pre_upload
 * action. Media and file types come from substring checks on the MIME type. buildUploadParam reads
 * mediaFile.meta directly, so that field must be non-null; getMediaMeta produces such a value.
 */
package com.weibo.planetvideo.composer.send.c;

import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import com.sina.weibo.uploadkit.upload.DiscoveryType;
import com.sina.weibo.uploadkit.upload.UploadParam;
import com.sina.weibo.uploadkit.upload.utils.MD5;
import com.weibo.planetvideo.composer.send.upload.model.MediaFile;
import com.weibo.planetvideo.composer.send.upload.model.MediaMeta;
import com.weibo.planetvideo.composer.send.upload.model.UploadPayload;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.utils.Md5Utils;

import java.io.File;
import java.io.IOException;

public class UploadParamsFactory {

    public static UploadParam buildUploadParam(MediaFile mediaFile, User user, String outputPath, String plids, String contribution) {
        // The same user and path always give the same key, so a stored tag is found again later;
        // another user uploading the same file gets a separate key.
        String fileKey = Md5Utils.md5OfString(user.getUid() + mediaFile.path);
        // Null when no tag has been stored for this key.
        String tag = ResumeTagStore.getResumeTag(fileKey);

        // The cast assumes config 0 is an AppConfig; any other type throws ClassCastException.
        AppConfig appConfig = (AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0);

        String gsid = user.getDecryptGsid();
        String source = appConfig.getAppKey();
        String mediaType = getMediaType(mediaFile.mimeType);
        String fileType = getFileType(mediaFile.mimeType);
        String discoveryType = DiscoveryType.fileType2DiscoveryType(fileType);

        // If hashing fails, the payload carries an empty raw MD5 and the upload still proceeds.
        String md5 = "";
        try {
            md5 = MD5.getMD5(new File(mediaFile.path));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Duration goes from milliseconds, as stored by getMediaMeta for video, to seconds: 90500
        // becomes 90.5.
        UploadPayload payload = new UploadPayload.Builder().
                setAction("pre_upload").
                setContribution(contribution).
                setPlaylistIds(plids).
                setCreateType("localfile").
                setPrintMark(0).
                setVideoType("planet_video").
                setWidth(mediaFile.meta.width).
                setHeight(mediaFile.meta.height).
                setDuration(mediaFile.meta.duration / 1000f).
                setTransVersion(1).
                setRawMd5(md5).
                build();

        return new UploadParam.Builder().
                gsid(gsid).
                source(source).
                mediaType(mediaType).
                fileType(fileType).
                discoveryType(discoveryType).
                inputFile(mediaFile.path).
                outputDir(outputPath).
                resumeTag(tag).
                compressQuality("original").
                encrypt(true).
                mediaProps(payload.getJson()).
                build();
    }

    /**
     * Any MIME type containing "video", such as video/mp4, maps to video; everything else, images
     * included, is sent as binary. type must be non-null.
     */
    public static String getMediaType(String type) {
        if (type.contains("video")) {
            return "video";
        }
        return "binary";
    }

    /**
     * video/mp4 gives planet, image/jpeg gives pic, and any other type gives null. Video is tested
     * first, so a type containing both words counts as video.
     */
    public static String getFileType(String type) {

        if (type.contains("video")) {
            return "planet";
        }

        if (type.contains("image")) {
            return "pic";
        }

        return null;
    }

    /**
     * Video metadata comes from MediaMetadataRetriever, with duration in milliseconds. Image
     * metadata comes from EXIF, with duration 0. Any other MIME type throws
     * IllegalArgumentException.
     */
    public static MediaMeta getMediaMeta(MediaFile mediaFile) {
        if (mediaFile.mimeType.contains("video")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(mediaFile.path);

                // extractMetadata returns null for a missing key, and parseInt then throws
                // NumberFormatException; it escapes after the finally block releases the
                // retriever.
                return new MediaMeta(
                        Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                        Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)),
                        Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)),
                        Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            } finally {
                // release is wrapped so that a failure there cannot replace the result or an
                // exception already in flight.
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (mediaFile.mimeType.contains("image")) {
            int width = 0;
            int height = 0;
            int rotation = 0;
            try {
                final ExifInterface exifInterface = new ExifInterface(mediaFile.path);

                // Missing tags read as 0, so an image without EXIF size yields 0 by 0.
                width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);

                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only the three plain rotations map to degrees; normal, mirrored and transposed
                // orientations leave rotation at 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }

            } catch (IOException e) {
                // An unreadable file is reported as a bad argument, with the I/O error kept as
                // cause.
                throw new IllegalArgumentException("read exif error:" + mediaFile.mimeType, e);
            }

            return new MediaMeta(width, height, rotation, 0);
        } else {
            throw new IllegalArgumentException("unsupport type:" + mediaFile.mimeType);
        }
    }
}
