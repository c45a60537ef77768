/*
 * Records one playback session. Each instance creates a new session id, starts a SessionSampler
 * session under it, and owns its own executor on which RecordTask objects run. Events are recorded
 * by submitting tasks. Each task is attached to this recorder first, which lets tasks reach
 * getCpuUsage. flush closes the session: it stamps the end time, drops the state machine, and
 * queues a summary of any stall segments the sampler returns. recordPlaybackEnd and
 * recordPlaybackComplete pass that end time along, so it is 0 unless flush ran before them.
 */
package com.sina.weibo.player.logger2;

import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.core.PlayerStats;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.logger2.task.CreateVideoLogTask;
import com.sina.weibo.player.logger2.task.RecordOnPlaybackEndTask;
import com.sina.weibo.player.logger2.task.RecordPlayerNativeLog;
import com.sina.weibo.player.logger2.task.RecordSegmentSummary;
import com.sina.weibo.player.logger2.task.UploadVideoLog;
import com.sina.weibo.player.logger2.model.PlayStats;
import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.logger2.model.TimeSpan;
import com.sina.weibo.player.logger2.monitor.AppStateUtil;
import com.sina.weibo.player.logger2.monitor.CpuUsage;
import com.sina.weibo.player.logger2.monitor.SessionSampler;
import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.utils.Logger;
import com.sina.weibo.player.utils.ThreadPools;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import tv.danmaku.ijk.media.player.WeiboMediaFirstFrameTraceInfo;
import tv.danmaku.ijk.media.player.WeiboMediaPlayerHttpStatusStatistics;

public final class VideoLogRecorder {

    /**
     * Named after this instance via loggerName. All of this recorder's tasks run on it.
     */
    private final Executor executor;
    private final String loggerName;
    private final String sessionId;

    /**
     * Shared with tasks through getCpuUsage. CreateVideoLogTask snapshots it, and
     * RecordOnPlaybackEndTask reads its usage percent.
     */
    private CpuUsage cpuUsage = new CpuUsage();
    /**
     * Becomes true once recordVideoCreated runs and is reported by isLogged.
     */
    private boolean logged;

    /**
     * Becomes null after flush, so callers of getRecorderState must check for null.
     */
    private RecorderState recorderState;
    PlaybackStats videoLog;
    /**
     * Stays 0 until flush sets it.
     */
    private long playbackEndTime;
    /**
     * Passed to CreateVideoLogTask as the session start time.
     */
    long createTime;

    /**
     * 状态机
     */
    public static final class RecorderState {

        public boolean active = false;
        /**
         * reset does not clear this, so the count survives a reset.
         */
        public int retryCount = 0;

        /**
         * Private, so only VideoLogRecorder can create the state.
         */
        private RecorderState() {

        }

        void reset() {
            active = false;
        }
    }

    VideoLogRecorder(String uniqueId) {
        // Only the argument's emptiness is checked. The stored id is a new session id, which
        // also keys the sampler session.
        if (TextUtils.isEmpty(uniqueId)) {
            throw new IllegalArgumentException("mediaId CANNOT be null");
        }
        this.createTime = System.currentTimeMillis();
        this.sessionId = RecorderRegistry.createSessionId();
        this.recorderState = new RecorderState();
        // The identity hash in hex makes the name distinct per instance. It is the tag for verbose
        // logs and the executor's name.
        this.loggerName = "VideoLogRecorder_" + Integer.toHexString(hashCode());
        this.executor = ThreadPools.createExecutor(this.loggerName);
        // The session is ended only in flush, with the same id.
        SessionSampler.getInstance().startSession(this.sessionId);
    }

    void flush() {
        // Later playback-end tasks take this time as the session end. recorderState is dropped
        // here, so getRecorderState returns null afterwards.
        playbackEndTime = System.currentTimeMillis();
        // The null check lets flush run more than once. A second call re-stamps the end time and
        // ends the sampler session again.
        if (this.recorderState != null) {
            this.recorderState.reset();
            this.recorderState = null;
        }
        List<PlayStats.StallInfo> segmentList = SessionSampler.getInstance().endSession(this.sessionId);
        // A null or empty segment list queues no summary task.
        if (segmentList != null && !segmentList.isEmpty()) {
            submit(new RecordSegmentSummary(segmentList));
        }
    }

    void submit(RecordTask task) {
        if (this.executor == null) {
            return;
        }
        // The task is attached and reported to the record task listener before it is queued.
        task.attach(this);
        prepareTask(task);
        // With strategy 65, execute is used. Otherwise the task goes through
        // ThreadPoolExecutor.submit, whose Future holds any exception the task throws. Any other
        // executor type makes submit throw.
        if (StrategyRegistry.isEnabled(65)) {
            this.executor.execute(task);
        } else if (executor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) executor).submit(task);
        } else {
            throw new IllegalStateException("Cannot submit task to executor: " + executor);
        }
    }

    /**
     * The log name is the task's name, falling back to its simple class name. Anonymous classes
     * have an empty simple name, so they are not logged.
     */
    private void prepareTask(RecordTask task) {
        String name = null;
        if (!TextUtils.isEmpty(task.name)) {
            name = task.name;
        } else {
            name = task.getClass().getSimpleName();
            if (TextUtils.isEmpty(name)) {
                name = null;
            }
        }
        if (!TextUtils.isEmpty(name)) {
            Logger.logVerbose(this.loggerName, name);
        }
        final RecordTask.RecordTaskListener listener = PlayerManager.getInstance().getRecordTaskListener();
        // Without a listener registered on PlayerManager, the task is queued without notice.
        if (listener != null) {
            listener.onTaskStarted(task);
        }
    }

    void recordVideoCreated(VideoSource source, int startType, boolean reusePlayer) {
        // The flag is set before the task is queued, so isLogged is true even before the task
        // runs.
        logged = true;
        String page = AppStateUtil.getStateName();
        submit(new CreateVideoLogTask(source, createTime, this.sessionId, page, startType, reusePlayer));
    }

    boolean isLogged() {
        return logged;
    }

    void recordPlaybackEnd(final VideoPlayer player, boolean frameLog, final boolean uploadLog) {
        if (player == null) {
            return;
        }
        VideoSource source = player.getVideoSource();
        final int endPosition = player.getPlaybackPosition();
        final int duration = player.getPlaybackDuration();
        String page = AppStateUtil.getStateName();
        // playbackComplete is true only when getSpeed returns exactly 0.
        float vol = player.getSpeed();
        final int volume = player.getBufferPercent();
        final boolean playbackComplete = vol == 0.0f;
        List<TimeSpan> list = player.getExtra("dash_switch_info", List.class);
        // The arguments map as follows: getBufferPercent becomes replayCount, the page name
        // becomes endReason, playbackComplete becomes completed, and uploadLog becomes recordFull.
        RecordOnPlaybackEndTask task = new RecordOnPlaybackEndTask(source, endPosition, duration, volume, list, page, playbackComplete, playbackEndTime, uploadLog);
        submit(task);
        if (frameLog) {
            // The native stats are read inside a runnable posted to the player. Their tasks are
            // therefore queued after the end task above.
            player.post(new Runnable() {

                @Override
                public void run() {
                    PlayerStats stats = player != null ? player.getStats() : null;
                    if (stats != null) {
                        Bundle extra = stats.getExtras();
                        WeiboMediaPlayerHttpStatusStatistics http = stats.getHttpStatistics();
                        WeiboMediaFirstFrameTraceInfo localInfo = stats.getFirstFrameTrace(0);
                        WeiboMediaFirstFrameTraceInfo remoteInfo = stats.getFirstFrameTrace(1);
                        submit(new RecordPlayerNativeLog(extra, http, localInfo, remoteInfo));
                        // The upload is queued only after the native log, and only when stats were
                        // available.
                        if (uploadLog) {
                            submit(new UploadVideoLog());
                        }
                    }
                }
            });
        }
    }

    void recordPlaybackComplete(final VideoSource source) {
        String page = AppStateUtil.getStateName();
        // The short constructor marks the record as completed and full, with -1 for position and
        // duration. The upload task is then queued behind it.
        submit(new RecordOnPlaybackEndTask(source, page, playbackEndTime));
        submit(new UploadVideoLog());
    }

    public CpuUsage getCpuUsage() {
        return cpuUsage;
    }

    String getSessionId() {
        return sessionId;
    }

    RecorderState getRecorderState() {
        return recorderState;
    }
}
