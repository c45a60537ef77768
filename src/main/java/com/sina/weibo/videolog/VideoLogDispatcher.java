/*
 * Queues changes to a player's PlaybackRecord as record tasks in RecorderRegistry, each wrapped in
 * an ActionLogCallback. reportAction opens a casting segment named after the action. reportCasting
 * closes the latest segment when its name matches. reportSeek adds a play interval from one
 * position to the other.
 */
package com.sina.weibo.videolog;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.RecorderRegistry;
import com.sina.weibo.player.logger2.model.PlaybackStats;

public class VideoLogDispatcher {

    public static void reportAction(VideoPlayer player, final String action) {
        RecorderRegistry.addRecordTask(player, new ActionLogCallback() {
            @Override
            protected void onRecord(PlaybackRecord stats) {
                stats.startCasting(action);
            }
        });
    }

    public static void reportCasting(VideoPlayer player, final String name) {
        RecorderRegistry.addRecordTask(player, new ActionLogCallback() {
            @Override
            protected void onRecord(PlaybackRecord stats) {
                stats.endCasting(name);
            }
        });
    }

    public static void reportSeek(VideoPlayer player, final int from, final int to) {
        RecorderRegistry.addRecordTask(player, new ActionLogCallback() {
            @Override
            protected void onRecord(PlaybackRecord stats) {
                stats.addPlayInterval(from, to);
            }
        });
    }

    public static abstract class ActionLogCallback extends RecordTask {

        @Override
        protected final void apply(PlaybackStats stats) {
            // Stats of any other type are ignored, so these tasks have an effect only when the
            // player's stats are a PlaybackRecord.
            if (stats instanceof PlaybackRecord) {
                PlaybackRecord playbackRecord = (PlaybackRecord) stats;
                onRecord(playbackRecord);
            }
        }

        protected abstract void onRecord(PlaybackRecord stats);
    }
}
