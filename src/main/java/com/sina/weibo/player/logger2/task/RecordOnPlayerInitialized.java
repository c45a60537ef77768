/*
 * Opens a new playback segment in stats.bufferEvents when a player is initialized, and sets
 * playerStartTime on the first call. An empty list gets a type 0 event. Before stats.isSuccess()
 * holds, event 0 is replaced rather than appended. After that, a new event is appended behind a
 * closed tail.
 */
package com.sina.weibo.player.logger2.task;

import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.model.BufferEvent;
import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.model.PlayParams;
import com.sina.weibo.player.model.VideoSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a playback segment in stats.bufferEvents.
 */
public class RecordOnPlayerInitialized extends RecordTask {
    private final long startTime;
    private final VideoSource source;
    private final int position;

    public RecordOnPlayerInitialized(long startTime, int position, VideoSource source) {
        super("RecordOnPlayerInitialized");
        this.startTime = startTime;
        this.position = position;
        this.source = source;
    }

    @Override // com.sina.weibo.player.logger2.RecordTask
    protected void apply(PlaybackStats stats) {
        // Keeps the earliest start time; it is written only while it is still 0 or negative.
        if (stats.playerStartTime <= 0) {
            stats.playerStartTime = this.startTime;
        }
        if (stats.bufferEvents == null) {
            stats.bufferEvents = new ArrayList();
        }
        List<BufferEvent> playItems = stats.bufferEvents;
        if (playItems.isEmpty()) {
            playItems.add(new BufferEvent(0, this.position, this.startTime));
            return;
        }
        if (!stats.isSuccess()) {
            playItems.set(0, new BufferEvent(0, this.position, this.startTime));
            return;
        }
        BufferEvent back = playItems.get(playItems.size() - 1);
        // A null or still-open tail means the earlier segment was never closed, so this throws
        // instead of appending an overlapping event.
        if (back == null || back.endTime == 0) {
            throw new IllegalStateException("should end buffer on playback end");
        }
        PlayParams params = this.source != null ? this.source.getPlayParams() : null;
        // Type 4 only when the source's play params carry a positive userSelectedQuality; a null
        // source or null params gives 3.
        int type = (params == null || params.userSelectedQuality <= 0) ? 3 : 4;
        playItems.add(new BufferEvent(type, this.position, this.startTime));
    }
}
