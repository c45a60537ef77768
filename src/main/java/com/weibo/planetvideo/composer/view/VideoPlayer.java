/*
 * Sets up a MediaPlayer that draws muted onto a Surface made from the given SurfaceTexture, and
 * starts preparing it asynchronously in the constructor. The listener then hears onReady when
 * preparation finishes, or onFailure on a setup exception or a player error. seekTo takes
 * microseconds and passes milliseconds. stop releases both the player and the surface, after which
 * every method returns without acting, because each checks for null.
 */
package com.weibo.planetvideo.composer.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

/**
 * Plays a local video muted onto a SurfaceTexture, for showing a chosen frame. Times are in
 * microseconds.
 */
public class VideoPlayer {
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private final PlayerListener listener;

    public VideoPlayer(Context context, Uri uri, SurfaceTexture surfaceTexture, PlayerListener listener) {
        this.listener = listener;
        // Any exception while building the player ends in onFailure; the fields keep whatever was
        // already created, so stop still releases them.
        try {
            surface = new Surface(surfaceTexture);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setVolume(0f, 0f);
            mediaPlayer.setOnPreparedListener(mp -> {
                if (this.listener != null) {
                    this.listener.onReady();
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                if (this.listener != null) {
                    this.listener.onFailure();
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    public void seekTo(long timeUs) {
        if (mediaPlayer != null) {
            // Integer division truncates, so 1,234,567 µs seeks to 1234 ms.
            mediaPlayer.seekTo((int) (timeUs / 1000));
        }
    }

    public void pause() {
        // Does nothing unless the player is currently playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops and releases the player; it cannot be used afterwards.
     */
    public void stop() {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException in states such as before preparation finishes;
                // ignoring it lets release still run.
                mediaPlayer.stop();
            } catch (IllegalStateException ignore) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public interface PlayerListener {
        void onReady();

        void onFailure();
    }
}
