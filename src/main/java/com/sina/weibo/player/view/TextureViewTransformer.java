/*
 * Keeps a TextureView's transform in line with the playing video's size and the view's scaling
 * mode. attach stores the views, and startListening registers a pre-draw listener. Each pre-draw
 * then recomputes the matrix through TextureTransformUtils and sets it on the view. Player events
 * and size changes only raise a dirty flag, which forces the transform to be set again even when
 * the matrix is unchanged.
 */
package com.sina.weibo.player.view;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.TextureView;
import android.view.ViewTreeObserver;

import com.sina.weibo.player.core.PlayerStats;
import com.sina.weibo.player.core.SimplePlayerListener;
import com.sina.weibo.player.core.VideoPlayer;

public class TextureViewTransformer extends SimplePlayerListener {

    /**
     * True while preDrawListener is registered; it keeps the add and remove steps from running
     * twice.
     */
    private boolean listening;
    private boolean transformDirty;
    private VideoPlayerView playerView;
    private Rect clipRect;
    private Matrix targetMatrix = new Matrix();
    private Matrix currentMatrix = new Matrix();
    private TextureView textureView;
    private ViewTreeObserver observer;

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            updateTransform();
            // Returning true lets the frame go on to draw.
            return true;
        }
    };

    /*生命周期。*/

    public void attach(VideoPlayerView playerView) {
        this.playerView = playerView;
        this.textureView = (TextureView) playerView.getPlayerView();
    }

    public void detach() {
        // This must run before textureView is cleared, because removePreDrawListener returns early
        // when textureView is null.
        removePreDrawListener();
        this.playerView = null;
        this.textureView = null;
    }

    /*监听播放器事件。*/

    @Override
    public void onBufferingUpdate(VideoPlayer player, int status, int extra) {
        this.transformDirty = true;
    }

    @Override
    public void onReset(VideoPlayer player) {
        this.transformDirty = true;
    }

    /*管理外部事件*/

    public void startListening() {
        addPreDrawListener();
    }

    public void markTransformDirty() {
        transformDirty = true;
    }

    public void stopListening() {
        removePreDrawListener();
    }

    /*监听视图树事件。*/

    private void addPreDrawListener() {
        TextureView textureView = this.textureView;
        if (textureView == null) {
            return;
        }
        if (!listening) {
            listening = true;
            observer = textureView.getViewTreeObserver();
            observer.addOnPreDrawListener(preDrawListener);
        }
    }

    private void removePreDrawListener() {
        TextureView textureView = this.textureView;
        if (textureView == null) {
            return;
        }
        if (listening) {
            listening = false;
            // Removed from the observer it was added to: on detach the TextureView has already
            // left the window, so its getViewTreeObserver() would be a new, empty one.
            ViewTreeObserver ob = observer;
            observer = null;
            if (ob != null && ob.isAlive()) {
                ob.removeOnPreDrawListener(preDrawListener);
            }
        }
    }

    /*根据视图状态更新显示匹配。*/

    private void updateTransform() {
        VideoPlayer player = playerView != null ? playerView.getSharedPlayer() : null;
        int displayType = playerView != null ? playerView.getVideoScalingMode() : 0;
        boolean surfaceAvailable = textureView != null && textureView.isAvailable();
        boolean playing = player != null && player.isPlaying();
        PlayerStats stats = player != null ? player.getStats() : null;
        // Nothing changes unless the player is playing, the surface is available and stats exist.
        // The dirty flag stays set until a pass gets past this check.
        if (!(playing && surfaceAvailable && stats != null)) {
            return;
        }
        TextureTransformUtils.applyTransform(textureView, stats, displayType, clipRect, this.targetMatrix);
        textureView.getTransform(currentMatrix);
        // A different matrix is set directly. An equal one is set again only when dirty, which
        // reapplies it after a reset, a buffering update or a size change.
        if (!targetMatrix.equals(currentMatrix)) {
            transformDirty = false;
            this.textureView.setTransform(this.targetMatrix);
        } else if (transformDirty) {
            transformDirty = false;
            this.textureView.setTransform(this.currentMatrix);
        }
    }
}
