/*
 * Measures how much of a video was played and at what speed ratio. A source change records the
 * start position and keeps the player, while completion, buffer end and error save the end
 * position and speed. Seeks are stored as records that reduce the played duration. The getters
 * read live values while a player is attached and playing, and the saved values otherwise.
 */
package com.sina.weibo.player.strategy;

import com.sina.weibo.player.core.PlayPositionCache;
import com.sina.weibo.player.core.PlayerStats;
import com.sina.weibo.player.core.SimplePlayerListener;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;

import java.util.ArrayList;
import java.util.List;

public class PlaybackStatDetector extends SimplePlayerListener {

    /**
     * -1 means unknown, and getPlayDuration returns 0 while either position is negative.
     */
    private long startPosition = -1;
    private long endPosition = -1;
    private float speed = -1;
    private VideoPlayer player;
    private boolean completed;
    private List<DroppedFrameRecord> records = new ArrayList<>();

    /**
     * Static and shared by every instance; when it is true, computeSpeed halves each result.
     */
    public static boolean halfRate;

    @Override
    public void onSourceChanged(VideoPlayer player, VideoSource source) {
        startPosition = PlayPositionCache.getPosition(source);
        this.player = player;
    }

    @Override
    public void onSeekEnd(VideoPlayer player, int toMsec, int total) {
        // Stores the seek target as start and the total length as end, so each seek later takes
        // total minus target off the played duration.
        records.add(new DroppedFrameRecord(toMsec, total));
    }

    long getPlayDuration() {
        long end;
        // Example: start 0, end 50000 and one seek to 20000 in a 60000 clip give 50000 - 0 - 40000
        // = 10000. A negative result is clamped to 0.
        if (player != null && player.isPlaying()  && !completed) {
            end = player.getPlaybackPosition();
        } else {
            end = endPosition;
        }
        long duration;
        if (startPosition >= 0 && end >= 0) {
            duration = end - startPosition - getDroppedFrameCount();
            duration = duration > 0 ? duration : 0;
        } else {
            duration = 0;
        }
        return duration;
    }

    /**
     * While a player is attached and not completed, the value is live and is -1 whenever the
     * player is not playing.
     */
    float getSpeed() {
        if (player != null && !completed) {
            return computeSpeed(player);
        }
        return speed;
    }

    @Override
    public void onCompleted(VideoPlayer player) {
        completed = true;
        VideoSource videoSource = player.getVideoSource();
        speed = computeSpeed(player);
        if (videoSource != null) {
            // The position is taken only when the player still has a source; otherwise the
            // previous end position stays.
            endPosition = player.getPlaybackPosition();
        }
    }

    @Override
    public void onBufferEnd(VideoPlayer player) {
        speed = computeSpeed(player);
        endPosition = player.getPlaybackPosition();
    }

    @Override
    public void onPlaying(VideoPlayer player) {

    }

    @Override
    public void onError(VideoPlayer player, int what, int extra, String errorInfo) {
        speed = computeSpeed(player);
        endPosition = player.getPlaybackPosition();
    }

    @Override
    public void onReleased(VideoPlayer player) {
        this.player = null;
    }

    //==============================================================================================
    public static float computeSpeed(VideoPlayer player) {
        // A ratio from 0 to 1 is truncated to two decimals, so 0.876 becomes 0.87, or 0.435 with
        // halfRate. Anything outside that range becomes 1, and the result is -1 without playback
        // or stats.
        if (player != null && player.isPlaying()) {
            PlayerStats playerStats = player.getStats();
            if (playerStats != null) {
                float speed = playerStats.getSpeedRatio(30075);
                if (!(speed < 0) && !(speed > 1)) {
                    speed = ((int) (speed * 100)) / 100f;
                } else {
                    speed = 1;
                }
                if (halfRate) {
                    speed /= 2;
                }
                return speed;
            }
        }
        return -1;
    }

    private long getDroppedFrameCount() {
        long durationMilli = 0;
        for (DroppedFrameRecord record : records) {
            durationMilli += record.endFrame - record.startFrame;
        }
        return durationMilli;
    }

    private static class DroppedFrameRecord {
        private int startFrame;
        private int endFrame;

        private DroppedFrameRecord(int startFrame, int endFrame) {
            this.startFrame = startFrame;
            this.endFrame = endFrame;
        }
    }
}
