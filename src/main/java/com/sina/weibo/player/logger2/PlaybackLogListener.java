/*
 * Turns player callbacks into playback statistics. Each lifecycle event is forwarded to the static
 * RecorderRegistry calls, and several events also close the current stretch of watched time. The
 * shared startPosition field marks where that stretch began. onInfo sets it for three info codes,
 * and each saved stretch moves it to the progress value passed in, so the next stretch is measured
 * from there. A stretch's length is the position difference divided by the speed value given. It
 * is credited to the session and to the track being played. The listener registers on the
 * HttpClientHolder bus when built so that updateValidPlayDuration can receive LoadTask events, and
 * it unregisters on release.
 */
package com.sina.weibo.player.logger2;

import android.view.View;

import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.core.PlayerPool;
import com.sina.weibo.player.core.SimplePlayerListener;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.logger2.model.LoadTask;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.strategy.DetectorRegistry;
import com.sina.weibo.player.strategy.VideoStrategyDetector;
import com.sina.weibo.player.utils.HttpClientHolder;

public final class PlaybackLogListener extends SimplePlayerListener {

    /**
     * -1 means no stretch start is known yet. saveValidPlayDuration drops every stretch while this
     * is negative, so no duration is recorded until onInfo sets a position.
     */
    private int startPosition = -1;
    /**
     * When strategy 15 is enabled, this is attached to the player at creation and passed to the
     * detector each time detection starts.
     */
    private final DetectorRegistry progressTracker = new DetectorRegistry();

    public PlaybackLogListener() {
        // Without this registration the @Subscribe method below would receive no LoadTask events.
        // onReleased undoes it.
        HttpClientHolder.getBus().register(this);
    }

    @Override
    public void onCreated(VideoPlayer player) {
        if (StrategyRegistry.isEnabled(15)) {
            progressTracker.attachTo(player);
        }
    }

    @Override
    public void onSourceChanged(VideoPlayer player, VideoSource source) {
        if (StrategyRegistry.isEnabled(15)) {
            // Detection is started both on a source change and again in onStarted.
            VideoStrategyDetector.getInstance().startDetect(player, progressTracker);
        }
    }

    @Override
    public void onPrepared(VideoPlayer player) {
        VideoSource source = player.getVideoSource();
        View view = player.getView();
        if (source != null && view != null) {
            RecorderRegistry.recordContext(source, view.getContext());
        }
    }

    @Override
    public void onStarted(VideoPlayer player) {
        if (StrategyRegistry.isEnabled(15)) {
            VideoStrategyDetector.getInstance().startDetect(player, progressTracker);
        }
        // The restart is recorded before the play time is updated.
        RecorderRegistry.recordRestart(player);
        RecorderRegistry.recordPlayTime(player, false);
    }

    @Override
    public void onPaused(VideoPlayer player) {
        RecorderRegistry.recordPlayTime(player, false);
        RecorderRegistry.recordPaused(player);
    }

    @Override
    public void onCompleted(VideoPlayer player) {
        // The current position is passed as progress, so the next stretch starts where this one
        // ends. For example, start 2000, position 8000 and speed 2 record 3000, and startPosition
        // becomes 8000.
        if (player != null) {
            int position = player.getPlaybackPosition();
            // The value from getVolume is used as the speed divisor. saveValidPlayDuration treats
            // any value of 0 or below as 1.
            float speed = player.getVolume();
            recordPlayProgress(player, startPosition, position, speed, position);
        }
        RecorderRegistry.recordPlayTime(player, false);
        RecorderRegistry.recordStop(player);
    }

    @Override
    public void onReleased(VideoPlayer player) {
        try {
            // Any exception is swallowed, so a failing unregister, such as on a second release,
            // does not break the release path.
            HttpClientHolder.getBus().unregister(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onFinished(VideoPlayer player) {
        if (player != null) {
            // Marks the next start of this player with the cause "restart".
            player.setOption("player_start_cause", "restart");
        }
    }

    @Override
    public void onBufferEnd(VideoPlayer player) {
        if (player != null) {
            int position = player.getPlaybackPosition();
            float speed = player.getVolume();
            // Progress 0 is passed here, so after a saved stretch the next one is measured from
            // position 0.
            recordPlayProgress(player, startPosition, position, speed, 0);
            RecorderRegistry.recordPlayTime(player, false);
            RecorderRegistry.recordRelease(player);
        }
    }

    @Override
    public void onProgress(VideoPlayer player, int position, int duration) {
        // Progress ticks only refresh the play time (flag true). They do not close a stretch.
        RecorderRegistry.recordPlayTime(player, true);
    }

    @Override
    public void onError(VideoPlayer player, int error, int extra, String message) {
        if (player != null) {
            int position = player.getPlaybackPosition();
            float speed = player.getVolume();
            recordPlayProgress(player, startPosition, position, speed, 0);
            RecorderRegistry.recordPlayTime(player, false);
            RecorderRegistry.recordError(player, error, extra, message);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoPlayer player, int width, int height) {
        RecorderRegistry.recordCacheInfo(player, width, height);
    }

    @Override
    public void onInfo(VideoPlayer player, int info, int extra) {
        // Info codes 3, 704 and 10002 reset the stretch start to the current position, then record
        // the track and the state change. Any other code only records the state change and
        // returns.
        switch (info) {
            case 3:
            case 704:
                startPosition = player.getPlaybackPosition();
                break;
            case 10002:
                startPosition = player.getPlaybackPosition();
                break;
            default:
                RecorderRegistry.recordStateChange(player, info);
                return;
        }
        VideoSource source = player.getVideoSource();
        VideoTrack track = source == null ? null : source.getPlayTrack();
        // dash 类型的轨道不在此记录
        if (track != null && !"dashMediaId".equals(track.resourceType)) {
            RecorderRegistry.recordVideoTrack(player, track);
        }
        RecorderRegistry.recordStateChange(player, info);
    }

    @Override
    public void onSeekEnd(VideoPlayer player, int progress, int duration) {
        // 统计 seek 成功
        RecorderRegistry.recordUserSeek(player, progress, duration);
        // 统计播放时长
        float speed = player.getVolume();
        // The duration argument is passed as progress, so the next stretch is measured from that
        // value.
        recordPlayProgress(player, startPosition, progress, speed, duration);
    }

    @Override
    public void onSeekDone(VideoPlayer player, int progress, int duration) {

    }

    @Override
    public void onRetry(VideoPlayer player) {
        // Recorded only when strategy 59 is enabled.
        if (StrategyRegistry.isEnabled(59)) {
            RecorderRegistry.recordFlagCleared(player);
        }
    }

    @Override
    public void onTrackChanged(VideoPlayer player, VideoTrack oldTrack, VideoTrack newTrack) {
        // The finished stretch is credited directly to the old track, with no dash lookup. When
        // there is no old track, nothing is saved.
        if (oldTrack != null) {
            int position = player.getPlaybackPosition();
            float speed = player.getVolume();
            saveValidPlayDuration(player, oldTrack, startPosition, position, speed, position);
        }
        //更新新的track
        RecorderRegistry.recordVideoTrack(player, newTrack);
    }

    @Override
    public void onSizeChanged(VideoPlayer player, float playbackRate, float scaleFactor) {
        if (player != null) {
            int position = player.getPlaybackPosition();
            // Here the playbackRate from the callback is the divisor, not getVolume.
            recordPlayProgress(player, startPosition, position, playbackRate, position);
        }
    }

    @com.squareup.otto.Subscribe
    public void updateValidPlayDuration(LoadTask task) {
        if (task == null) {
            return;
        }

        // The player is found by using task.url as its unique id. If none matches, no stretch is
        // saved, but recordPlayTime still runs with a null player.
        VideoPlayer player = PlayerPool.getInstance().findPlayerByUniqueId(task.url);
        if (player != null) {
            int position = player.getPlaybackPosition();
            float speed = player.getVolume();
            recordPlayProgress(player, startPosition, position, speed, position);
        }

        RecorderRegistry.recordPlayTime(player, false);

        // The latch is counted down only after the record calls above, so a thread waiting on it
        // resumes after they have run.
        if (task.doneLatch != null) {
            task.doneLatch.countDown();
        }
    }

    /**
     * Picks the track to credit. Normally this is the source's play track, but for a dash track it
     * is the player's current track.
     */
    private void recordPlayProgress(VideoPlayer player, int startPosition, int endPosition, float speed, int progress) {
        VideoSource source = player == null ? null : player.getVideoSource();
        VideoTrack track = source == null ? null : source.getPlayTrack();
        // dash 轨道取底层实际播放的 track
        if (track != null && "dashMediaId".equals(track.resourceType)) {
            // player is non-null here, because a non-null track implies it was read from the
            // player.
            track = player.getCurrentTrack();
        }
        saveValidPlayDuration(player, track, startPosition, endPosition, speed, progress);
    }

    private void saveValidPlayDuration(VideoPlayer player, VideoTrack track,
                                       int startPosition, int endPosition, float speed, int progress) {
        // Nothing is saved, and startPosition stays unchanged, when there is no player, no known
        // start, an end position of 0 or below, or a negative progress.
        if (player == null || startPosition < 0 || endPosition <= 0 || progress < 0) {
            return;
        }

        // A backward move is clamped to 0. For example, start 5000 and end 3000 give 0.
        int duration = Math.max(endPosition - startPosition, 0);
        // The cast truncates. For example, 7000 at speed 1.5 gives 4666.
        duration = (int) (duration / (speed > 0 ? speed : 1.0f));
        // This assigns the field, not the parameter of the same name. The next stretch starts at
        // progress.
        this.startPosition = progress;
        RecorderRegistry.recordValidPlayDuration(player, duration);
        if (track != null) {
            // The session total is always updated, but the per-track total only when a track is
            // known.
            RecorderRegistry.addTrackDuration(player, track, duration);
        }
    }
}
