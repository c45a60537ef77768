/*
 * Implements every PlayerListener callback as an empty method, so a subclass overrides only the
 * events it needs, as PlayerPool does with onReleased. A callback added to PlayerListener needs a
 * no-op here too, or subclasses that skip it stop compiling.
 */
package com.sina.weibo.player.core;

import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;

public class SimplePlayerListener implements PlayerListener
{
    /**
     * The one callback without a player, so an override cannot tell which player raised it.
     */
    @Override
    public void onSpeedChanged(float speed) {

    }

    @Override
    public void onCreated(VideoPlayer player) {

    }

    @Override
    public void onSizeChanged(VideoPlayer player, float width, float height) {
    }

    @Override
    public void onSeekStart(VideoPlayer player, int to) {
    }

    @Override
    public void onBufferingUpdate(VideoPlayer player, int bufferedMS, int bufferPercent) {
    }

    @Override
    public void onError(VideoPlayer player, int what, int extra, String message) {
    }

    @Override
    public void onSourceChanged(VideoPlayer player, VideoSource source) {

    }

    @Override
    public void onTrackChanged(VideoPlayer player, VideoTrack from, VideoTrack to) {

    }

    @Override
    public void onSurfaceSet(VideoPlayer player) {

    }

    /**
     * Declared deprecated in PlayerListener; BasePlayer still raises it for event 9.
     */
    @Override
    public void onSeekComplete(VideoPlayer player, int time) {
    }

    @Override
    public void onProgress(VideoPlayer player, int curPos, int duration) {
    }

    @Override
    public void onReset(VideoPlayer player) {

    }

    @Override
    public void onVideoSizeChanged(VideoPlayer player, int width, int height) {

    }

    @Override
    public void onPrepared(VideoPlayer player) {

    }

    @Override
    public void onInfo(VideoPlayer player, int what, int extra) {

    }

    @Override
    public void onStarted(VideoPlayer player) {

    }

    @Override
    public void onInfoEnded(VideoPlayer player, int what, int extra) {

    }

    @Override
    public void onPaused(VideoPlayer player) {

    }

    @Override
    public void onSeekEnd(VideoPlayer player, int from, int to) {
    }

    @Override
    public void onCompleted(VideoPlayer player) {

    }

    @Override
    public void onSeekDone(VideoPlayer player, int from, int to) {
    }

    @Override
    public void onIdle(VideoPlayer player) {

    }

    /**
     * PlayerPool's override of this removes the released player from its map.
     */
    @Override
    public void onReleased(VideoPlayer player) {
    }

    @Override
    public void onPlaying(VideoPlayer player) {
    }

    @Override
    public void onBufferStart(VideoPlayer player) {
    }

    @Override
    public void onBufferEnd(VideoPlayer player) {
    }

    @Override
    public void onLoading(VideoPlayer player) {

    }

    /**
     * BasePlayer follows each onRetry with onFinished, so overriding only this leaves the finish
     * event ignored.
     */
    @Override
    public void onRetry(VideoPlayer player) {

    }

    @Override
    public void onFinished(VideoPlayer player) {

    }
}
