package com.sina.weibo.player.logger2.task;

import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.model.BufferEvent;
import com.sina.weibo.player.logger2.model.PlaybackStats;

import java.util.List;

/**
 * Applies one player info code to the buffer timeline in stats.bufferEvents: some codes close the
 * open event, 701 may open one.
 */
public class RecordPlayerInfo extends RecordTask {
    private final int what;
    private final int position;
    private final long timeMs;

    public RecordPlayerInfo(int what, int position, long timeMs) {
        super("RecordPlayerInfo: " + what);
        this.what = what;
        this.position = position;
        this.timeMs = timeMs;
    }

    @Override // com.sina.weibo.player.logger2.RecordTask
    protected void apply(PlaybackStats stats) {
        switch (this.what) {
            case 3:
            case 704:
                // Closes the open event before touching afterSeek, so the event keeps the type it
                // was opened with.
                addTiming(stats, this.timeMs);
                if (!StrategyRegistry.isEnabled(59)) {
                    // With strategy 59 off, the next buffering event opened is typed 1 again
                    // instead of 2.
                    stats.afterSeek = false;
                    return;
                }
                return;
            case 701:
                // A set completed flag absorbs exactly one 701: it is cleared and no event is
                // opened.
                if (!stats.completed) {
                    addBuffering(stats, this.position, this.timeMs);
                    return;
                } else {
                    stats.completed = false;
                    return;
                }
            case 702:
                // The open event is closed only once stats report success.
                if (stats.isSuccess()) {
                    addTiming(stats, this.timeMs);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void addBuffering(final PlaybackStats stats, final int position, final long timeMs) {
        List<BufferEvent> items = stats.bufferEvents;
        if (items != null) {
            int size = items.size();
            BufferEvent tail = size > 0 ? items.get(items.size() - 1) : null;
            // an event that is still open is not followed by a new one
            if (tail == null || tail.endTime != 0) {
                if (position >= 0 && timeMs > 0) {
                    // Type 2 after a seek has set afterSeek, type 1 before.
                    int type = stats.afterSeek ? 2 : 1;
                    items.add(new BufferEvent(type, position, timeMs));
                }
            }
        }
    }

    private void addTiming(final PlaybackStats stats, final long timeMs) {
        // Non-positive times never close an event, so endTime stays 0 and the event stays open.
        if (timeMs <= 0) {
            return;
        }
        List<BufferEvent> items = stats.bufferEvents;
        if (items != null && !items.isEmpty()) {
            BufferEvent keep = stats.bufferEvents.get(stats.bufferEvents.size() - 1);
            if (keep != null && keep.endTime == 0) {
                // ended=false marks a normal close; RecordOnStopped sets true instead.
                keep.ended = false;
                keep.endTime = timeMs;
            }
        }
    }
}
