/*
 * Wraps one persisted download record and gives views of it for UI and playback. bindInfo must run
 * first: it stores the record, decodes the video info and quality from their JSON text, and
 * refreshes the sizes. Getters read the record directly. Setters persist each change through
 * DownloadRecordStore. The sizes come either from the manager's in-memory progress map while
 * downloading, or from the player cache's stored parameters otherwise.
 */
package com.weibo.planetvideo.download.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.player.cache.CacheManager;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.utils.AppLog;
import com.weibo.planetvideo.download.model.VideoDownloadRecord;
import com.weibo.planetvideo.feed.model.feedrecommend.Cover;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.utils.VideoSourceUtils;
import com.weibo.planetvideo.video.definition.QualityItem;

import java.io.File;

public class DownloadTask {
    private VideoDownloadRecord record;

    private QualityItem quality;

    private VideoInfo videoInfo;

    DownloadTask() {
    }

    /**
     * The record is kept even when binding fails. A null record, empty quality text or unparsable
     * video JSON gives false. A quality that fails to parse is stored as null and still gives
     * true.
     */
    public boolean bindInfo(VideoDownloadRecord record) {
        this.record = record;
        if (record != null && !TextUtils.isEmpty(record.quality)) {
            videoInfo = DownloadUtils.fromJson(record.videoInfo, VideoInfo.class);
            if (videoInfo == null) {
                return false;
            }
            quality = DownloadUtils.fromJson(record.quality, QualityItem.class);
            updateDownloadSize();
            return true;
        } else {
            return false;
        }

    }

    VideoDownloadRecord getRecord() {
        return record;
    }

    /**
     * The media id doubles as the cache name and forms part of the cover file name.
     */
    public String getCacheName() {
        return record.mediaId;
    }

    public String getPlayUrl() {
        File file = DownloadUtils.getCoverFile(record.userId, getCacheName());
        if (file != null && file.exists()) {
            return "file://" + file.getAbsolutePath();
        } else {
            Cover cover = videoInfo.getCover();
            String url = cover != null ? cover.getUrl() : "";
            VideoDownloadManager.getInstance().downloadCover(url, getCacheName());
            return url;
        }
    }

    public int getState() {
        return record.state;
    }

    /**
     * Setting the current state again does nothing and saves nothing.
     */
    public void setState(int state) {
        if (record.state != state) {
            if (state == 2) {
                // 下载完成：记录完成时间，已下载大小置为总大小
                record.finishTime = System.currentTimeMillis();
                record.downloadedSize = record.totalSize;
            }
            record.state = state;
            saveInfo();
        }
    }

    public String getStateText() {
        return BaseApp.getApp().getString(DownloadUtils.getStateText(getState()));
    }

    public long getTotalSize() {
        return record.totalSize;
    }

    public long getDownloadedSize() {
        return record.downloadedSize;
    }

    /**
     * Skips work once the task is finished and its total is known. While state 1 (the downloading
     * label) is set, it uses the live sizes the manager collected. A missing entry leaves the old
     * values in place but still saves them. Otherwise it reads cached_size and file_size from the
     * cache parameters and returns without saving when the cache file is absent.
     */
    public void updateDownloadSize() {
        if (getState() == 2 && record.totalSize != 0) {
            return;
        }

        if (getState() == 1) {
            long[] temp = VideoDownloadManager.getInstance().getDownloadSize(record.downloadKey);
            if (temp != null) {
                record.downloadedSize = temp[0];
                record.totalSize = temp[1];
            }
        } else {
            File cacheFile = CacheManager.getInstance().getCacheFile(record.downloadKey);
            if (cacheFile == null || !cacheFile.exists()) {
                AppLog.debug("VideoDownloadTask", "file null");
                return;
            }
            Bundle size = CacheManager.getInstance().getCacheParameters(cacheFile.getAbsolutePath());
            record.downloadedSize = size.getInt("cached_size", 0);
            record.totalSize = size.getInt("file_size", 0);
        }

        DownloadRecordStore.updateRecord(record);
        AppLog.debug("VideoDownloadTask", "updateDownloadSize()");
        AppLog.debug("VideoDownloadTask", "cache key:" + record.downloadKey);
        AppLog.debug("VideoDownloadTask", "downloadedSize:" + record.downloadedSize);
        AppLog.debug("VideoDownloadTask", "totalSize:" + record.totalSize);
    }

    /**
     * Sums the sizes of every entry in the cache directory except names ending in "json" and
     * compares the sum with the recorded total. Example: parts of 600 and 400 bytes plus an
     * index.json, with total 1000, give true.
     */
    public boolean isDownloadComplete() {
        File cacheFile = CacheManager.getInstance().getCacheFile(record.downloadKey);

        if (cacheFile == null) {
            return false;
        }

        if (!cacheFile.exists()) {
            return false;
        }

        // listFiles gives null when the cache path is not a directory. The sum then stays 0.
        File[] files = cacheFile.listFiles();
        long downloadedSize = 0;
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith("json")) {
                    continue;
                }
                downloadedSize = downloadedSize + file.length();
            }
        }

        return downloadedSize == record.totalSize;
    }

    public long getCreateTime() {
        return record.createTime;
    }

    public long getFinishTime() {
        return record.finishTime;
    }

    public QualityItem getQuality() {
        return quality;
    }

    public String getCacheKey() {
        return record.downloadKey;
    }

    /**
     * The lock flag is stored in the record's allowMobile field.
     */
    public boolean isLocked() {
        return record.allowMobile;
    }

    public void setLocked(boolean locked) {
        record.allowMobile = locked;
        saveInfo();
    }

    /**
     * Both the source id and the play position key use the media id, so resume position follows
     * the media. The VideoInfo stored under "video_blog" is what DownloadUtils.createRequest reads
     * back.
     */
    public VideoSource createVideoSource() {
        VideoSource videoSource = VideoSource.create(videoInfo.getMediaId() + "");
        if (videoSource != null) {
            videoSource.setPlayPositionKey(videoInfo.getMediaId() + "");
            videoSource.setVideoType("video");
            videoSource.putBusinessInfo("video_extra_info", videoInfo.getRecomInfo());
            videoSource.putBusinessInfo("video_blog", videoInfo);
            videoSource.putBusinessInfo("mid", String.valueOf(videoInfo.getMid()));
            videoSource.putBusinessInfo("media_info", VideoSourceUtils.createMediaInfo(videoInfo));
            videoSource.putBusinessInfo("video_tracks", VideoSourceUtils.buildVideoTracks(videoInfo));
        }
        return videoSource;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public VideoDownloadRecord getInfo() {
        return record;
    }

    private void saveInfo() {
        DownloadRecordStore.updateRecord(record);


    }

    @Override
    public String toString() {
        return "task:" + getCacheName() +
                ", state:" + getState() +
                ", downloaded:" + getDownloadedSize() +
                ", total:" + getTotalSize();
    }
}
