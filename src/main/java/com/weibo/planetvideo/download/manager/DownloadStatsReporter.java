/*
 * Collects statistics for one run of a DownloadTask: downloaded bytes and a timestamp at start,
 * the same at end, plus an optional error code and message. TaskStatsRegistry calls
 * recordStartBytes, then recordStartTime, optionally setError, and finally recordEnd. recordEnd
 * snapshots the end values and builds a field map from the task's video info, quality, sizes and
 * cache trace log.
 */
package com.weibo.planetvideo.download.manager;

import com.sina.weibo.player.cache.CacheManager;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.video.definition.QualityItem;

import java.util.HashMap;
import java.util.Map;

class DownloadStatsReporter {

    private long startBytes;
    private long endBytes;
    private long startTime;
    private long endTime;
    private DownloadTask task;
    private int errorCode;
    private String errorMsg;

    DownloadStatsReporter(DownloadTask task) {
        this.task = task;
    }


    public void recordStartBytes() {
        // The size is refreshed before it is read, so the baseline includes bytes already on disk
        // from earlier runs and the speed covers only this run.
        task.updateDownloadSize();
        startBytes = task.getDownloadedSize();
    }

    public void recordStartTime() {
        startTime = System.currentTimeMillis();
    }


    public void recordEnd() {
        endTime = System.currentTimeMillis();
        task.updateDownloadSize();
        endBytes = task.getDownloadedSize();
        report();
    }

    public void setError(int code, String msg) {
        this.errorCode = code;
        this.errorMsg = msg;
    }


    private void report() {
        if (task == null) {
            return;
        }
        VideoInfo videoInfo = task.getVideoInfo();
        QualityItem videoQuality = task.getQuality();

        if (videoInfo == null || videoQuality == null) {
            return;
        }
        // Maps the task state at recordEnd time to a result code: state 2 gives 1, states 1, 3, 4,
        // 5 and 11 give 0, and anything else, such as 10, stays -1. DownloadTaskManager sets the
        // new state before calling onTaskFinished, so a task that just completed reads 2 here.
        int resultCode = -1;
        switch (task.getState()) {
            case 1:
                resultCode = 0;
                break;
            case 2:
                resultCode = 1;
                break;
            case 3:
                resultCode = 0;
                break;
            case 4:
                resultCode = 0;
                break;
            case 5:
                resultCode = 0;
                break;
            case 11:
                resultCode = 0;
                break;
        }
        Map<String, String> itemMap = new HashMap<>();
        itemMap.put("mid", "" + videoInfo.getMid());
        itemMap.put("oid", "" + videoInfo.getMediaId());
        itemMap.put("request_url", task.getQuality().track.videoUrl);
        itemMap.put("video_quality", String.valueOf(videoQuality.displayQuality));
        itemMap.put("start_time", String.valueOf(startTime));
        itemMap.put("end_time", String.valueOf(endTime));
        long duration = endTime - startTime;
        itemMap.put("duration", String.valueOf(duration));
        // Speed is in bytes per millisecond; for example, 5,000,000 bytes over 2,000 ms gives
        // 2500. The zero check avoids dividing by zero when both timestamps are equal.
        if (duration != 0) {
            itemMap.put("speed", String.valueOf((endBytes - startBytes) / duration));
        }

        itemMap.put("result_code", String.valueOf(resultCode));
        itemMap.put("error_code", String.valueOf(errorCode));
        itemMap.put("error_msg", errorMsg);

        itemMap.put("file_size", String.valueOf(task.getTotalSize()));
        itemMap.put("download_size", String.valueOf(task.getDownloadedSize()));
        // If the trace-log lookup fails, the exception is printed and the map is left without a
        // detail_logs entry.
        try {
            itemMap.put("detail_logs", CacheManager.getInstance().getCacheTraceLog(task.getCacheKey()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
