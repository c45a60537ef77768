/*
 * A task that marks the session as ended successfully with quit status "complete". It sets
 * completed to true only when not looping. Looping playback leaves that flag as it was.
 */
package com.sina.weibo.player.logger2.task;

import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.model.PlaybackStats;

/**
 * 视频播放完成
 */
public class RecordOnCompletedTask extends RecordTask {

    private boolean looping;

    public RecordOnCompletedTask(boolean looping) {
        super("RecordOnCompleted");
        this.looping = looping;
    }

    @Override
    protected void apply(PlaybackStats playbackStats) {
        playbackStats.endStatus = "success";
        playbackStats.quitStatus = "complete";
        if (!looping) {
            playbackStats.completed = true;
        }
    }
}
