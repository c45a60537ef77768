/*
 * Copies the "action_log" business value from a finished playback-end task's video source into
 * that task's PlaybackRecord, so the record carries the action log; task start is ignored.
 */
package com.sina.weibo.player.utils;

import android.text.TextUtils;

import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.logger2.task.RecordOnPlaybackEndTask;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.videolog.PlaybackRecord;

/**
 * <P>action log注入
 *
 */
public class ActionLogListener implements RecordTask.RecordTaskListener {

    @Override
    public void onTaskStarted(RecordTask task) {

    }

    @Override
    public void onTaskFinished(RecordTask task, PlaybackStats stats) {
        // Tasks without a name, stats that are not a PlaybackRecord, and any other task name all
        // leave the stats untouched.
        if (!TextUtils.isEmpty(task.name)) {
            if (stats instanceof PlaybackRecord) {
                PlaybackRecord record = (PlaybackRecord) stats;
                switch (task.name) {
                    case "RecordOnPlaybackEnd":
                        // A task with this name must be a RecordOnPlaybackEndTask, or the cast throws.
                        VideoSource videoSource = ((RecordOnPlaybackEndTask) task).source;
                        if (videoSource != null) {
                            // With a null source, the record's actionLog keeps whatever value it
                            // already had.
                            record.actionLog = videoSource.getBusinessInfo("action_log", String.class);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
