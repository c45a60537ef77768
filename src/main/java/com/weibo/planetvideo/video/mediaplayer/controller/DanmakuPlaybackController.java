/*
 * Player-view controller that passes every lifecycle callback straight to the base blank
 * controller, with two additions. When playback starts, it puts the sibling
 * DanmakuVideoController, if one is attached, into mode 1. When buffering ends, it restarts the
 * player with a restart start cause. activate and deactivate drive playback directly through the
 * inherited textureView.
 */
package com.weibo.planetvideo.video.mediaplayer.controller;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.ui.BlankController;
import com.sina.weibo.player.view.VideoPlayerView;
import com.weibo.planetvideo.danmaku.controller.DanmakuVideoController;

public class DanmakuPlaybackController extends BlankController {

    @Override
    public void attach(VideoPlayerView playerView) {
        super.attach(playerView);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void onAttached() {
        super.onAttached();
    }

    @Override
    public void onDetached() {
        super.onDetached();
    }

    @Override
    public void onSharedPlayerChanged(VideoPlayer player) {
        super.onSharedPlayerChanged(player);
    }

    @Override
    public void onSourceChanged(VideoSource source) {
        super.onSourceChanged(source);
    }

    @Override
    public void onStarted(VideoPlayer player) {
        super.onStarted(player);
        if (player != null) {
            // findController returns null when no DanmakuVideoController is attached to the same
            // player view, so the mode switch is skipped instead of failing.
            DanmakuVideoController danmakuVideoController = findController(DanmakuVideoController.class);
            if (danmakuVideoController != null) {
                danmakuVideoController.setMode(1);
            }
        }
    }

    @Override
    public void onPaused(VideoPlayer player) {
        super.onPaused(player);
    }

    @Override
    public void onBufferEnd(VideoPlayer player) {
        super.onBufferEnd(player);
        if (player != null) {
            // The start-cause option is set before start() so it is already in place when this
            // start runs.
            player.setOption("player_start_cause", "restart");
            player.start();
        }
    }

    /** Starts playing this player view's source. */
    public void activate() {
        if (textureView != null) {
            textureView.startPlayback();
        }
    }

    /**
     * Counterpart of activate; it does nothing while textureView is null.
     */
    public void deactivate() {
        if (textureView != null) {
            textureView.stopPlayback();
        }
    }

    @Override
    public void onSpeedChanged(float speed) {
        super.onSpeedChanged(speed);
    }
}
