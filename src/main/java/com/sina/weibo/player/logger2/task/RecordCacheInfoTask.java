package com.sina.weibo.player.logger2.task;

import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.model.PlaybackStats;

/**
 * 记录视频缓存信息
 */
public class RecordCacheInfoTask extends RecordTask {

    private final int cacheMode;
    private final int cacheType;

    public RecordCacheInfoTask(int cacheMode, int cacheType) {
        super("RecordCacheInfo");
        this.cacheMode = cacheMode;
        this.cacheType = cacheType;
    }

    @Override
    protected void apply(PlaybackStats playbackStats) {
        // The cache mode goes into cacheMode and the cache type into cacheSize.
        playbackStats.cacheMode = cacheMode;
        playbackStats.cacheSize = cacheType;
    }
}
