/*
 * Receives every callback a BasePlayer dispatches: lifecycle callbacks come from
 * notifyStateChanged, which also sets the player's state, and the rest come from
 * notifyPlayerEvent. Listeners are called in descending priority order on the thread that raised
 * the event, except onProgress, which the progress poll raises on the main thread.
 */
package com.sina.weibo.player.core;

import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;

public interface PlayerListener
{
    void onCreated(VideoPlayer player);

    void onSourceChanged(VideoPlayer player, VideoSource source);

    void onSurfaceSet(VideoPlayer player);

    void onStarted(VideoPlayer player);

    void onPaused(VideoPlayer player);

    void onReset(VideoPlayer player);

    void onIdle(VideoPlayer player);

    void onCompleted(VideoPlayer player);

    @Deprecated
    void onSeekComplete(VideoPlayer player, int time);

    void onInfo(VideoPlayer player, int what, int extra);
    /**
     * BasePlayer calls this right after onInfo, and only when what is 3 or 704.
     */
    void onInfoEnded(VideoPlayer player, int what, int extra);

    /**
     * The only callback without a player argument.
     */
    void onSpeedChanged(float speed);

    void onRetry(VideoPlayer player);
    /**
     * For event 18 all listeners get onRetry and then all get onFinished; event 19 sends only
     * onFinished.
     */
    void onFinished(VideoPlayer player);

    void onLoading(VideoPlayer player);


    void onPrepared(VideoPlayer player);

    void onTrackChanged(VideoPlayer player, VideoTrack from, VideoTrack to);

    void onProgress(VideoPlayer player, int curPos, int duration);

    void onVideoSizeChanged(VideoPlayer player, int width, int height);

    void onBufferingUpdate(VideoPlayer player, int bufferedMS, int bufferPercent);

    void onError(VideoPlayer player, int what, int extra, String message);

    void onBufferStart(VideoPlayer player);
    void onBufferEnd(VideoPlayer player);

    void onReleased(VideoPlayer player);

    void onSeekStart(VideoPlayer player, int to);
    void onSeekEnd(VideoPlayer player, int from, int to);
    void onSeekDone(VideoPlayer player, int from, int to);

    void onPlaying(VideoPlayer player);

    void onSizeChanged(VideoPlayer player, float width, float height);
}
