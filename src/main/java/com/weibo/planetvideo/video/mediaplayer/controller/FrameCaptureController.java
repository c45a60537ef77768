/*
 * Shows a still image of the video over the player. The current TextureView frame is copied into a
 * bitmap when playback pauses or the view is shown, and displayed in a full-size, center-cropped
 * ImageView. Once the surface is destroyed, frameLocked freezes the cached bitmap until release,
 * so later shows reuse the last frame instead of capturing again. Starting playback hides the
 * image.
 */
package com.weibo.planetvideo.video.mediaplayer.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.ui.VideoController;

public class FrameCaptureController extends VideoController {
    private boolean frameLocked;
    private Bitmap frameBitmap;

    @Override
    public View createView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onPaused(VideoPlayer videoPlayer) {
        getCurrentFrame();
    }

    @Override
    public void onStarted(VideoPlayer videoPlayer) {
        hideView();
        // While frozen, playback that starts is stopped again; any exception from stopPlayback is
        // ignored.
        if (frameLocked) {
            try {
                stopPlayback();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onSurfaceAvailable() {
        super.onSurfaceAvailable();
        if (getSharedPlayer() == null) {
            return;
        }
        // The still frame covers the new surface only while the player is not yet prepared.
        if (!getSharedPlayer().isPrepared()) {
            showView();
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        super.onSurfaceDestroyed();
        frameLocked = true;
    }

    @Override
    public void onRelease() {
        frameLocked = false;
    }

    @Override
    public void showView() {
        super.showView();
        getCurrentFrame();
        ImageView imageView = (ImageView) view;
        imageView.setImageBitmap(frameBitmap);
    }

    public Bitmap getCurrentFrame() {
        // When frozen, the cached bitmap is returned unchanged; it may be null if nothing was
        // captured.
        if (!frameLocked) {
            frameBitmap = captureTextureFrame();
        }

        return frameBitmap;
    }

    private Bitmap captureTextureFrame() {
        if (textureView == null || !(textureView.getPlayerView() instanceof TextureView)) {
            return null;
        }

        // A missing or non-playing player yields null, which also replaces the cache when not
        // frozen.
        if (getSharedPlayer() == null || !getSharedPlayer().isPlaying()) {
            return null;
        }

        Bitmap ret = null;
        try {
            TextureView textureView = (TextureView) this.textureView.getPlayerView();
            ret = Bitmap.createBitmap(textureView.getWidth(), textureView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(ret);
            // Filled black first so any area the transform leaves uncovered stays black; the
            // texture is drawn with the view's transform so the copy matches the screen.
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(textureView.getBitmap(), textureView.getTransform(null), null);
        } catch (Throwable e) {
            ret = null;
        }

        return ret;
    }
}
