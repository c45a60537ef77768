/*
 * A FrameLayout that hosts a full-size child view created by the subclass and sizes itself to a
 * fixed width-to-height ratio when one is set. It holds the playback settings that other classes
 * read: source, shared player, scaling mode, shape mode and definition switching. startPlayback
 * and stopPlayback forward to the PlaybackController built in the constructor. Leaving the window
 * stops playback unless shouldKeepPlaying returns true.
 */
package com.sina.weibo.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.play.PlaybackController;
import com.sina.weibo.player.utils.Logger;

/**
 * 播放器视图
 */
public abstract class VideoPlayerView extends FrameLayout {
    protected View playerView;
    /**
     * Width divided by height. A value of 0 or less means there is no fixed ratio and measuring is
     * normal.
     */
    protected float ratio;
    /**
     * Display mode read by TextureViewTransformer. TextureTransformUtils handles 0 to 4 and throws
     * on any other value.
     */
    protected int videoScalingMode;
    protected PlaybackController playbackController;
    protected VideoSource source;
    protected VideoPlayer sharedPlayer;
    private boolean definitionSwitching;

    private PlayerShapeMode shapeMode = PlayerShapeMode.DEFAULT;

    /**
     * Defaults to true, so playback stops on window detach unless this is changed through
     * setStopWhenWindowDetached or a subclass overrides shouldKeepPlaying.
     */
    private boolean stopWhenWindowDetached = true;

    /*默认构造方法。*/

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        // createPlayerView runs here, inside the super constructor chain of any subclass and
        // before that subclass's field initializers, so it must not depend on them.
        playerView = createPlayerView();
        // With preventRequestLayout set to true, the child is added at index 0 without requesting
        // a layout during construction.
        addViewInLayout(playerView, 0, buildPlayerLayoutParams(), true);
        playbackController = new PlaybackController(this);
        StrategyRegistry.isEnabled(76);
    }

    /*按宽高比重新计算播放视图尺寸。*/

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float ratio = this.ratio;
        if (ratio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // An exact width wins over an exact height. Example: an exact width of 1080 with ratio
        // 16/9 gives height round(607.5) = 608. With only an exact height of 608, the width
        // becomes round(1080.9) = 1081.
        if (widthMode == MeasureSpec.EXACTLY && widthSize > 0) {
            int targetHeight = Math.round(widthSize / ratio);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY));
        } else if (heightMode == MeasureSpec.EXACTLY && heightSize > 0) {
            int targetWidth = Math.round(heightSize * ratio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!shouldKeepPlaying()) {
            stopPlayback();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        dispatchDrawSafely(canvas);
    }

    private void dispatchDrawSafely(Canvas canvas) {
        // Exceptions from drawing children are caught here. The error is logged only when a null
        // child is found; otherwise it is dropped without logging.
        try {
            super.dispatchDraw(canvas);
        } catch (final Exception e) {
            final int count = this.getChildCount();
            for (int i = 0; i < count; ++i) {
                final View child = this.getChildAt(i);
                if (child == null) {
                    Logger.logError("VideoPlayerView", e, "dispatchDrawError: count = " + count + ", child at " + i + " is NULL");
                    return;
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    private LayoutParams buildPlayerLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    protected abstract View createPlayerView();

    public View getPlayerView() {
        return playerView;
    }

    public abstract boolean isSurfaceAvailable();

    public abstract Surface getSurface();

    public void setRatio(float videoRatio) {
        // Ratios of 0 or less and unchanged ratios are ignored. A new ratio requests layout so
        // that onMeasure applies it. Once a ratio is set, this method cannot clear it.
        if (videoRatio > 0 && this.ratio != videoRatio) {
            this.ratio = videoRatio;
            requestLayout();
        }
    }

    public float getRatio() {
        // Falls back from the set ratio to the measured size, then to fixed layout-param sizes,
        // and returns -1 when none of these is known.
        float ratio = this.ratio;
        if (ratio > 0) {
            return ratio;
        }
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (w > 0 && h > 0) {
            return ((float) w) / ((float) h);
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp.width > 0 && lp.height > 0) {
            return ((float) lp.width) / ((float) lp.height);
        }
        return -1.0f;
    }

    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    public int getVideoScalingMode() {
        return videoScalingMode;
    }

    public void setRadius(int radius) {
    }

    public void setSource(VideoSource source) {
        this.source = source;
    }

    public VideoSource getSource() {
        return source;
    }

    public void setSharedPlayer(VideoPlayer player) {
        this.sharedPlayer = player;
    }

    public final VideoPlayer getSharedPlayer() {
        return this.sharedPlayer;
    }

    public final void startPlayback() {
        PlaybackController playbackController = this.playbackController;
        if (playbackController != null) {
            playbackController.openVideo();
        }
    }

    public final void stopPlayback() {
        PlaybackController playbackController = this.playbackController;
        if (playbackController != null) {
            playbackController.stopPlayback();
        }
    }

    public void setDefinitionSwitching(boolean switching) {
        this.definitionSwitching = switching;
    }

    public boolean isDefinitionSwitching() {
        return definitionSwitching;
    }

    public PlayerShapeMode getShapeMode() {
        return shapeMode;
    }

    public void setShapeMode(PlayerShapeMode shapeMode) {
        this.shapeMode = shapeMode;
    }

    public void setStopWhenWindowDetached(boolean stopWhenWindowDetached) {
        this.stopWhenWindowDetached = stopWhenWindowDetached;
    }

    /**
     * Whether playback goes on when the view leaves its window; subclasses may widen it.
     */
    public boolean shouldKeepPlaying() {
        return !stopWhenWindowDetached;
    }
}
