/*
 * A task that marks the session as ended by an error. It stores the error, sets the end status,
 * closes any open buffering segment at the error time, and sets the quit status when the first
 * frame had already succeeded.
 */
package com.sina.weibo.player.logger2.task;

import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.model.BufferEvent;
import com.sina.weibo.player.logger2.model.ErrorInfo;
import com.sina.weibo.player.logger2.model.PlaybackStats;

import java.util.List;

/**
 * 记录错误信息
 */
public class RecordErrorTask extends RecordTask {

    private long errorTime;
    private ErrorInfo error;

    public RecordErrorTask(long errorTime, ErrorInfo error) {
        super("RecordError");
        this.errorTime = errorTime;
        this.error = error;
    }

    @Override
    protected void apply(PlaybackStats playbackStats) {
        playbackStats.afterSeek = false;
        playbackStats.errorItem = this.error;
        playbackStats.endStatus = "error";
        List<BufferEvent> playItems = playbackStats.bufferEvents;
        BufferEvent lastItem = playItems == null || playItems.isEmpty() ? null : playItems.get(playItems.size() - 1);
        // Only a segment still open (endTime 0) is closed. A segment that already ended keeps its
        // own end time.
        if (lastItem != null && lastItem.endTime == 0) { // 以出错时间结束最后一段
            lastItem.interrupted = true;
            lastItem.endTime = this.errorTime;
        }

        // When the first frame did not succeed, quitStatus keeps its earlier value.
        if ("success".equals(playbackStats.getFirstFrameStatus())) {
            playbackStats.quitStatus = "error";
        }
    }
}
