/*
 * Declares the contract a player implementation offers to the rest of the player. It covers
 * listener registration, lifecycle commands (start, pause, stop, release, reset and seek),
 * attaching a view or surface, and state and position queries. It also covers volume and speed,
 * the video source and its selectable tracks, and keyed options, configs and extras. Detailed
 * statistics are reached through getStats. The interface itself enforces no call order, so any
 * ordering rules belong to each implementation.
 */
package com.sina.weibo.player.core;

import android.view.Surface;

import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.view.VideoPlayerView;

import java.util.List;

public interface VideoPlayer {

    // lifecycle management
    void setPlayerListener(PlayerListener listener);

    void addListener(PlayerListener listener, int priority);

    void removeListener(PlayerListener listener);

    void start();

    void pause();

    void stop();

    void release();

    void reset();

    void seekTo(int milliseconds);

    // playback & view handling
    void attachView(VideoPlayerView view);

    void setSurface(Surface surface);

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    boolean isPrepared();

    boolean isBuffering();

    boolean isSeeking();

    boolean isCompleted();

    int getPlaybackPosition();

    int getPlaybackDuration();

    int getState();

    boolean isLooping();

    String getPlayerName();

    int getBufferPercent();

    boolean isPaused();

    int getVideoWidth();

    int getVideoHeight();

    void setVolume(float volume);

    float getVolume();

    boolean isMuted();

    float getSpeed();

    void setSpeed(float speed);

    /**
     * Returns the PlayerStats view. Beyond the size and position getters here, it carries
     * rotation, buffered percentage, extras, HTTP statistics and per-protocol first-frame traces.
     */
    PlayerStats getStats();

    // source
    void setVideoSource(VideoSource source);

    VideoSource getVideoSource();

    boolean isLive();

    // track
    void selectTrack(VideoTrack track);

    List<VideoTrack> getTracks();

    VideoTrack getDefaultTrack();

    VideoTrack getCurrentTrack();

    // option & config
    void setOption(String key, Object value);

    <T> T getConfig(String configKey, Class<T> type);

    <T> T getExtra(String extraKey, Class<T> type);

    /**
     * Takes an explicit width and height, separate from the getPlaybackPosition and
     * getPlaybackDuration readers.
     */
    void setVideoSize(int width, int height);

    VideoPlayerView getView();

    void post(Runnable callback);
}
