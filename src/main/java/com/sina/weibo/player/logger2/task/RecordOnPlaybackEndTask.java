/*
 * A task that writes end-of-playback data into PlaybackStats: position, duration, replay count,
 * end reason, dash switch spans and the completed flag. With recordFull, it also stamps the end
 * and log times, the user agent, a strategy summary and the CPU usage read from the attached
 * recorder.
 */
package com.sina.weibo.player.logger2.task;

import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.VideoLogRecorder;
import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.logger2.model.TimeSpan;
import com.sina.weibo.player.logger2.monitor.StrategySummary;
import com.sina.weibo.player.logger2.monitor.CpuUsage;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.net.NetUtils2;

import java.util.List;

/**
 * 播放结束
 */
public class RecordOnPlaybackEndTask extends RecordTask {

    public final VideoSource source;
    /**
     * Decides whether apply writes only the basic end fields or also the timing, agent, strategy
     * and CPU fields.
     */
    public final boolean recordFull;

    private final boolean isCompleted;
    private final String endReason;
    private final long endTime;
    private final int replayCount;
    private final int endPosition;
    /**
     * May be null, and apply stores it unchanged.
     */
    private final List<TimeSpan> dashSwitchInfo;
    private final int duration;

    /**
     * Defaults are -1 for endPosition and duration, 0 for replayCount, and no dash info. It records
     * as completed and full.
     */
    public RecordOnPlaybackEndTask(VideoSource source, String endReason, long endTime) {
        this(source, -1, -1, 0, null, endReason, true, endTime, true);
    }

    public RecordOnPlaybackEndTask(VideoSource source,
                                   int endPosition, int duration, int replayCount,
                                   List<TimeSpan> dashSwitchInfo, String endReason,
                                   boolean completed, long endTime, boolean recordFull) {
        super("RecordOnPlaybackEnd");
        this.source = source;
        this.endPosition = endPosition;
        this.duration = duration;
        this.replayCount = replayCount;
        this.dashSwitchInfo = dashSwitchInfo;
        this.endReason = endReason;
        this.isCompleted = completed;
        this.endTime = endTime;
        this.recordFull = recordFull;
    }

    @Override
    protected void apply(PlaybackStats playbackStats) {
        playbackStats.endPosition = endPosition;
        playbackStats.duration = duration;
        playbackStats.replayCount = replayCount;
        playbackStats.endReason = endReason;
        playbackStats.dashSwitchInfo = dashSwitchInfo;
        // The constructor's completed flag is stored in fromCache.
        playbackStats.fromCache = isCompleted;
        // Without recordFull, only the fields above are written. endTime, logTime and the rest
        // keep their earlier values.
        if (recordFull) {
            playbackStats.endTime = endTime;
            playbackStats.logTime = System.currentTimeMillis(); // 执行时重置时间
            playbackStats.userAgent = NetUtils2.getUserAgent();
            // The summary is built when the task runs on the executor, not when the task is
            // created.
            playbackStats.strategySummary = StrategySummary.buildSummary();

            // CPU usage is recorded only when the attached recorder has a CpuUsage.
            VideoLogRecorder recorder = getRecorder();
            CpuUsage cpuUsage = recorder != null ? recorder.getCpuUsage() : null;
            if (cpuUsage != null) {
                playbackStats.cpuRate = cpuUsage.getUsagePercent();
            }
        }
    }
}
