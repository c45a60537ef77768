/*
 * A texture-based player view that owns a ControllerManager and turns its own lifecycle into
 * ControllerDispatcher events. Source, shared-player and surface changes, plus events reported by
 * the playback controller, go through notifyState. notifyState delivers an event at once on the
 * main thread and otherwise posts it to a main-looper Handler, using the event code as the message
 * id. Window attach and detach are always posted, so controllers see them after the current call
 * has returned.
 */
package com.sina.weibo.player.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.play.PlaybackController;
import com.sina.weibo.player.utils.Logger;
import com.sina.weibo.player.view.VideoTextureView2;
import com.weibo.planetvideo.video.R;

public class VideoTextureView extends VideoTextureView2 {
    private ControllerManager controllers;

    /**
     * Each message's what is treated as a ControllerDispatcher event code.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ControllerDispatcher.dispatchState(VideoTextureView.this, msg.what);
        }
    };

    private PlaybackController.PlaybackListener playbackListener = new PlaybackController.PlaybackListener() {
        @Override
        public void onPlayerEvent(int event, Object playerState) {
            notifyState(event);
        }
    };

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // When the attributes are absent, ratio defaults to -1 and videoScalingMode to 3.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoPlayerView);
        ratio = typedArray.getFloat(R.styleable.VideoPlayerView_ratio, -1);
        videoScalingMode = typedArray.getInt(R.styleable.VideoPlayerView_videoScalingMode, 3);
        typedArray.recycle();
        controllers = new ControllerManager(this);
        // The playback listener forwards playback controller events into notifyState with the
        // event code unchanged.
        playbackController.setListener(playbackListener);
        setStopWhenWindowDetached(false);
    }

    @Override
    public void setSource(VideoSource videoSource) {
        super.setSource(videoSource);
        notifyState(ControllerDispatcher.SOURCE_CHANGED);
    }

    @Override
    public void setSharedPlayer(VideoPlayer sharedPlayer) {
        // Setting the same player again does nothing. Otherwise the controllers' listeners are
        // removed from the old player and added to the new one before the field changes.
        // PLAYER_CHANGED is sent afterwards, so onSharedPlayerChanged receives the new player.
        if(this.sharedPlayer == sharedPlayer) return;
        VideoPlayer old = this.sharedPlayer;
        if(old != null) controllers.onPlayerDetached(old);
        if(sharedPlayer != null) controllers.onPlayerAttached(sharedPlayer);
        super.setSharedPlayer(sharedPlayer);
        notifyState(ControllerDispatcher.PLAYER_CHANGED);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postStateMessage(ControllerDispatcher.WINDOW_ATTACHED);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        postStateMessage(ControllerDispatcher.WINDOW_DETACHED);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.logVerbose(this, "onSurfaceAvailable");
        super.onSurfaceTextureAvailable(surface, width, height);
        notifyState(ControllerDispatcher.SURFACE_AVAILABLE);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.logWarn(this, "onSurfaceDestroy");
        // Controllers are notified before the superclass handles the destruction, whereas the
        // other surface events notify after it.
        notifyState(ControllerDispatcher.SURFACE_DESTROYED);
        return super.onSurfaceTextureDestroyed(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureSizeChanged(surface, width, height);
        notifyState(ControllerDispatcher.SURFACE_SIZE_CHANGED);
    }


    protected final void postStateMessage(int event) {
        if (handler != null) handler.sendEmptyMessage(event);
    }

    /**
     * Example: an event raised on a background thread becomes a Handler message and reaches
     * controllers later on the main thread; on the main thread, dispatchState runs before this
     * method returns.
     */
    protected final void notifyState(int event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (handler != null) handler.sendEmptyMessage(event);
        } else {
            ControllerDispatcher.dispatchState(this, event);
        }
    }

    public ControllerManager getControllers() {
        return controllers;
    }

    public void setOnVideoClickListener(OnClickListener onClickListener) {
        this.playerView.setOnClickListener(onClickListener);
    }

    public void hideController(){
        if (playbackController != null) {
            playbackController.playVideo();
        }
    }
}
