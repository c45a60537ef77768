/*
 * Closes playback when the player stops. It clears afterSeek, ends any open tail of
 * stats.bufferEvents at stopTime, and sets endStatus and quitStatus from the first-frame status.
 */
package com.sina.weibo.player.logger2.task;

import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.model.BufferEvent;
import com.sina.weibo.player.logger2.model.PlaybackStats;

import java.util.List;

public class RecordOnStopped extends RecordTask {
    private long stopTime;

    public RecordOnStopped(long stopTime) {
        super("RecordOnStopped");
        this.stopTime = stopTime;
    }

    @Override // com.sina.weibo.player.logger2.RecordTask
    protected void apply(PlaybackStats stats) {
        stats.afterSeek = false;
        boolean playing = false;
        List<BufferEvent> items = stats.bufferEvents;
        if (items != null && !items.isEmpty()) {
            BufferEvent tail = items.get(items.size() - 1);
            // Only an open tail (endTime 0) is closed and marked ended. Its presence means
            // playback was running, which later picks quitStatus "cancel" over "not_complete".
            if (tail != null && tail.endTime == 0) {
                tail.ended = true;
                tail.endTime = this.stopTime;
                playing = true;
            }
        }
        String resultStatus = stats.getFirstFrameStatus();
        if ("success".equals(resultStatus)) {
            stats.endStatus = "success";
            if (playing) {
                stats.quitStatus = "cancel";
            } else {
                stats.quitStatus = "not_complete";
            }
        } else {
            // Without a successful first frame, quitStatus keeps whatever value it had.
            stats.endStatus = "cancel";
        }
    }
}
