/*
 * A value object that pairs a video's metadata with the chosen quality and carries a selection
 * flag. It is checked for validity before a download is started.
 */
package com.weibo.planetvideo.download.manager;

import com.weibo.planetvideo.feed.model.feedrecommend.Cover;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.video.definition.QualityItem;

public class DownloadRequest {
    private VideoInfo videoInfo;


    private QualityItem quality;

    private boolean selected;

    public DownloadRequest(VideoInfo videoInfo, QualityItem quality) {
        this.videoInfo = videoInfo;
        this.quality = quality;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Valid only when video info is present, its media id is non-zero and a quality was chosen.
     */
    public boolean isValid() {
        return videoInfo != null
                && videoInfo.getMediaId() != 0
                && quality != null;
    }

    /**
     * Assumes video info is non-null, so callers should run isValid first. A media id of 123
     * becomes "123".
     */
    public String getMediaIdString() {
        return videoInfo.getMediaId() + "";
    }

    /**
     * Falls back to an empty string when the video has no cover.
     */
    public String getCoverUrl() {
        Cover cover = videoInfo.getCover();
        return cover != null ? cover.getUrl() : "";
    }

    public QualityItem getQuality() {
        return quality;
    }

    public Object getVideoInfo() {
        return videoInfo;
    }
}
