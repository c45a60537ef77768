/*
 * Builds the category-2 strategy list from the option table that IjkMediaPlayer reports, and
 * registers it in StrategyRegistry. The native query repeats on each call until a non-empty list
 * has been registered; after that the cached list is reused. Every call returns
 * StrategyRegistry.get(2). Null entries in the table are skipped.
 */
package com.sina.weibo.player.engine;

import com.sina.weibo.player.annotation.StrategyInfo;
import com.sina.weibo.player.config.StrategyReader;
import com.sina.weibo.player.config.StrategyRegistry;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGOpt;

/**
 * FFMPEG属性解析器
 */
public class FfmpegOptionLoader {

    /**
     * 加载播放器属性
     */
    public static StrategyReader loadPlayerOptions() {
        if (!StrategyRegistry.contains(2)) {
            List<FFMPEGOpt> ffmpegOpts = IjkMediaPlayer.getAllPlayerInternalOptsInfoList();
            if (ffmpegOpts != null && !ffmpegOpts.isEmpty()) {
                List<StrategyInfo> strategies = new ArrayList<>(ffmpegOpts.size());
                for (FFMPEGOpt ffmpegOpt : ffmpegOpts) {
                    StrategyInfo info = ffmpegOpt != null ? createStrategyInfo(ffmpegOpt) : null;
                    if (info != null) {
                        strategies.add(info);
                    }
                }
                StrategyRegistry.register(2, strategies);
            }
        }
        return StrategyRegistry.get(2);
    }

    /**
     * Maps the option's numeric type to a value class: 1 gives Integer, 2 Long, 3 Double, 4 Float,
     * and anything else String. An mFlag of 0 marks the strategy preferable, so type 2 with flag 0
     * yields a preferable Long strategy, while flag 1 yields a non-preferable one.
     */
    private static StrategyInfo createStrategyInfo(FFMPEGOpt ffmpegOpt) {
        Class clazz;
        switch (ffmpegOpt.mType) {
            case 1:
                clazz = Integer.class;
                break;
            case 2:
                clazz = Long.class;
                break;
            case 3:
                clazz = Double.class;
                break;
            case 4:
                clazz = Float.class;
                break;
            default:
                clazz = String.class;
                break;
        }
        boolean preferable = ffmpegOpt.mFlag == 0;
        return new StrategyInfo(ffmpegOpt.mName, clazz, null, null, 2, preferable);
    }
}
