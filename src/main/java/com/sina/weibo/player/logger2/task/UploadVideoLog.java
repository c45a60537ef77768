/*
 * Finishes logging for a playback. It builds the common and detail log records from PlaybackStats,
 * writes the general log, and broadcasts a CommonVideoLog within the app. When the resolve info
 * asks for it, it also starts a CDN switch report on a thread pool. Both payload fields stay null
 * until apply runs.
 */
package com.sina.weibo.player.logger2.task;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.record.LogRecord;
import com.sina.weibo.player.logger2.model.CommonVideoLog;
import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.strategy.VideoInfoReporter;
import com.sina.weibo.player.strategy.VideoStrategyUtils;
import com.sina.weibo.player.strategy.VideoUrlSwitcher;
import com.sina.weibo.player.utils.ThreadPools;

public class UploadVideoLog extends RecordTask {
    public LogRecord commonPayload;
    public LogRecord detailPayload;

    public UploadVideoLog() {
        super("UploadVideoLog");
    }

    @Override // com.sina.weibo.player.logger2.RecordTask
    protected void apply(final PlaybackStats stats) {
        this.commonPayload = VideoLogBuilder.buildVideoLog(stats);
        this.detailPayload = ActionLogWriter.buildActionLog(stats);
        GeneralLogBuilder.writeGeneralLog(stats);
        notifyListener(stats);
        uploadReport(stats);
    }

    private void notifyListener(final PlaybackStats stats) {
        Intent intent = new Intent(CommonVideoLog.ACTION_SAVE);
        CommonVideoLog commonVideoLog = CommonVideoLog.from(stats);
        intent.putExtra(CommonVideoLog.EXTRA_VIDEO_LOG, commonVideoLog);
        // Sent through LocalBroadcastManager with the PlayerManager context, so only receivers
        // registered in this app for ACTION_SAVE get it.
        LocalBroadcastManager.getInstance(PlayerManager.getInstance().getContext()).sendBroadcast(intent);
    }

    private void uploadReport(final PlaybackStats stats) {
        // Only a report flag of exactly 1 triggers the request. It runs on ThreadPools rather than
        // the calling thread, with a reporter built from the same stats.
        if (stats != null && stats.resolveInfo != null && stats.resolveInfo.report == 1) {
            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    VideoUrlSwitcher.requestCdnSwitchReport(VideoStrategyUtils.buildDomainPayload(), new VideoInfoReporter(stats));
                }
            });
        }
    }
}
