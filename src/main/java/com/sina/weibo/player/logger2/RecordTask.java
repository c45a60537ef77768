/*
 * Defines a unit of work that changes the per-video PlaybackStats model held by a
 * VideoLogRecorder. A task is bound to its recorder through attach and keeps only a weak reference
 * to it, so run does nothing once the recorder is gone. Each run makes sure the recorder has a
 * model, logs a timing entry, applies the subclass change and then reports to the registered
 * listener.
 */
package com.sina.weibo.player.logger2;

import android.text.TextUtils;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.logger2.model.PlaybackStats;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 所有playlog修改的压入task
 */
public abstract class RecordTask implements Runnable {

    public final String name;
    /**
     * Captured at construction, so the recorded timing reflects when the task was built, not when
     * it ran.
     */
    private final long startTime;

    private WeakReference<VideoLogRecorder> recorderRef;

    protected String category;

    public RecordTask() {
        this(null);
    }

    public RecordTask(String name) {
        this.name = name;
        this.startTime = System.currentTimeMillis();
    }

    final void attach(VideoLogRecorder recorder) {
        this.recorderRef = new WeakReference<>(recorder);
    }

    protected VideoLogRecorder getRecorder() {
        return this.recorderRef.get();
    }

    @Override
    public void run() {
        VideoLogRecorder recorder = recorderRef.get();
        if (recorder == null) {
            return;
        }
        // 确保main model已准备好
        ensureModel(recorder);
        PlaybackStats model = recorder.videoLog;

        // Offset of task creation from recorder creation; e.g. a recorder created at 10000 ms and
        // a task built at 10250 ms give 250.
        addTiming(model, (startTime - recorder.createTime));
        // 执行实际工作
        apply(model);

        //通知task执行结束
        notifyListener(model);
    }

    protected abstract void apply(PlaybackStats model);

    /**
     * 如果视频播放log model未准备好，从配置获取model，没有则创建空的model。
     */
    private void ensureModel(VideoLogRecorder recorder) {
        // Fills the model only once per recorder: a model from the configured LogContext wins, and
        // an empty PlaybackStats is used when there is no config or it returns null.
        if (recorder.videoLog == null) {
            LogContext config = PlayerManager.getInstance().getLoggerConfig();
            PlaybackStats videoLog = config != null ? config.createPlaybackStats() : null;
            recorder.videoLog = videoLog != null ? videoLog : new PlaybackStats();
        }
    }

    //记录执行时间
    private void addTiming(PlaybackStats model, long timeMs) {
        // The list is created even for unnamed tasks, but only tasks with a non-empty name add an
        // entry; category may still be null.
        if (model.taskTimings == null) {
            model.taskTimings = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(name)) {
            model.taskTimings.add(new TimingEntry(timeMs, category, name));
        }
    }

    private void notifyListener(PlaybackStats model) {
        RecordTaskListener listener = PlayerManager.getInstance().getRecordTaskListener();
        if (listener != null) {
            listener.onTaskFinished(this, model);
        }
    }

    public interface RecordTaskListener {


        void onTaskStarted(RecordTask task);

        void onTaskFinished(RecordTask task, PlaybackStats model);
    }

    public static class TimingEntry {
        public final String label;
        public final long durationMs;
        public final String stage;

        public TimingEntry(long durationMs, String stage, String label) {
            this.durationMs = durationMs;
            this.stage = stage;
            this.label = label;
        }
    }
}
