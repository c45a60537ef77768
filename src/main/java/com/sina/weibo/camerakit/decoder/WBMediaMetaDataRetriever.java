/*
 * Wraps one platform MediaMetadataRetriever. Set a data source first, then read metadata by short
 * name or by platform key code and take frames; release it when done.
 */
package com.sina.weibo.camerakit.decoder;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Metadata and frames of a media file, over the platform's retriever; keys may be given by
 * name ("rotate", "width", "height", "duration").
 */
public class WBMediaMetaDataRetriever {
    /**
     * One platform retriever per wrapper, created together with it.
     */
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        retriever.setDataSource(path);
    }

    public String extractMetadata(String key) {
        // The String switch compares with equals, so names are case-sensitive, and a null key
        // throws NullPointerException.
        switch (key) {
            case "rotate":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            case "width":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            case "height":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            case "duration":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            default:
                // Any other name, such as "bitrate", gives null; read other keys with the int
                // overload below.
                return null;
        }
    }

    public String extractMetadata(int keyCode) {
        return retriever.extractMetadata(keyCode);
    }

    public Bitmap getFrameAtTime() {
        return retriever.getFrameAtTime();
    }

    /**
     * timeUs in microseconds; option one of MediaMetadataRetriever's OPTION_ values.
     */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    public Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        return retriever.getScaledFrameAtTime(timeUs, option, width, height);
    }

    public void release() {
        // Errors from release are swallowed so cleanup never throws; the retriever must not be
        // used after this call.
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
