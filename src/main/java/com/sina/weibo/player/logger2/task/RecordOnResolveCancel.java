/*
 * Marks resolving as cancelled by setting the cancelled flag, cancelTime and quitStatus "cancel",
 * overwriting any earlier cancelTime and quitStatus.
 */
package com.sina.weibo.player.logger2.task;

import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.model.PlaybackStats;

public class RecordOnResolveCancel extends RecordTask {
    private long cancelTime;

    public RecordOnResolveCancel(long cancelTime) {
        super("RecordOnResolveCancel");
        this.cancelTime = cancelTime;
    }

    @Override // com.sina.weibo.player.logger2.RecordTask
    protected void apply(PlaybackStats stats) {
        stats.cancelled = true;
        stats.cancelTime = this.cancelTime;
        stats.quitStatus = "cancel";
    }
}
