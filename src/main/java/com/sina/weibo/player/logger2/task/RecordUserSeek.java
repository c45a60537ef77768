/*
 * Records a user seek by appending its from and to positions as a Size to stats.seekRanges. It
 * also sets afterSeek, so buffering recorded afterwards gets type 2 until afterSeek is cleared.
 */
package com.sina.weibo.player.logger2.task;

import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.logger2.model.Size;

import java.util.ArrayList;

public class RecordUserSeek extends RecordTask {
    private final int fromPosition;
    private final int toPosition;

    public RecordUserSeek(int fromPosition, int toPosition) {
        super("RecordUserSeek");
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
    }

    @Override // com.sina.weibo.player.logger2.RecordTask
    protected void apply(PlaybackStats stats) {
        stats.afterSeek = true;
        if (stats.seekRanges == null) {
            stats.seekRanges = new ArrayList();
        }
        stats.seekRanges.add(new Size(this.fromPosition, this.toPosition));
    }
}
