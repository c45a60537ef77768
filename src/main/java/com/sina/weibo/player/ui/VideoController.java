/*
 * Base class for an overlay bound to one VideoTextureView. It receives view-state hooks from
 * ControllerDispatcher and player events as a PlayerListener, and every hook is empty by default.
 * Its view is built lazily by createView on the first showView, inserted through the
 * ControllerManager, then shown or hidden by changing its visibility. Timed hides go through a
 * main-thread Handler, and an animated hide fades the view out before hiding it; every show or
 * hide first cancels any pending hide or fade.
 */
package com.sina.weibo.player.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.view.VideoPlayerView;

public abstract class VideoController implements ControllerView {
    private String name;
    private int order;

    /**
     * The animating flag set here tells onAnimationEnd whether the fade ran to its end; only then
     * does it post a plain hide, which makes the view GONE.
     */
    private Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animating = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // onAnimationCancel has already cleared the flag when the fade was cancelled.
            if (animating) {
                animating = false;
                handler.sendEmptyMessage(MSG_HIDE_VIEW);
            }
        }
    };

    private final static int MSG_HIDE_VIEW = 2;
    private final static int MSG_HIDE_VIEW_ANIMATED = 3;
    /**
     * showView restores alpha 1 each time, so a view left at 0 by a finished fade becomes visible
     * again.
     */
    private float alpha = 1, targetAlpha = 0;

    /**
     * Bound to the main looper, so delayed hides run on the UI thread whichever thread scheduled
     * them.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_VIEW:
                    hideView();
                    break;
                case MSG_HIDE_VIEW_ANIMATED:
                    hideAnimated();
                    break;
            }
        }
    };
    protected VideoTextureView textureView;
    protected View view;
    protected boolean animating;

    /**
     * playerView must be a VideoTextureView, or the cast throws ClassCastException; until attach
     * is called, getContext, getSharedPlayer and getSource return null.
     */
    public void attach(VideoPlayerView playerView) {
        textureView = (VideoTextureView) playerView;
    }

    /**
     * After detach, the getters return null and showView does nothing, but a view that was already
     * created is kept.
     */
    public void detach() {
        textureView = null;
    }

    public final Context getContext() {
        return (textureView != null ? textureView.getContext() : null);
    }

    public final Activity getActivity() {
        Context c = getContext();
        return (c instanceof Activity ? (Activity) c : null);
    }

    public final VideoPlayer getSharedPlayer() {
        return (textureView != null ? textureView.getSharedPlayer() : null);
    }

    protected final VideoSource getSource() {
        return (textureView != null ? textureView.getSource() : null);
    }

    public final View getView() {
        return view;
    }

    /**
     * Returns early when the view is already attached and visible, or when the controller is
     * detached. A createView that returns null leaves the controller without a view, and nothing
     * is shown. The view is created only once and is reused by later shows.
     */
    public void showView() {
        cancelPendingAnimation();
        if (isViewAttached() || textureView == null) return;
        if (view == null) {
            View view = createView(getContext());
            if (view == null) return;
            view.setLayoutParams(createLayoutParams());
            this.view = view;
        }
        // A new view, or one removed from the player view earlier, is placed through the manager
        // so that its child position follows the controller order.
        if (textureView.indexOfChild(view) == -1) {
            textureView.getControllers().addViewForController(this, view);
        }
        view.setAlpha(alpha);
        view.setVisibility(View.VISIBLE);
    }

    public void showDelayed(long delayMillis) {
        scheduleShow(delayMillis, false);
    }

    /**
     * Shows now and, for a positive delay, posts a hide. For example, scheduleShow(3000, true)
     * shows the view, starts a 200 ms fade after 3000 ms, and then sets the view GONE; a delay of
     * zero or less leaves the view shown.
     */
    public void scheduleShow(long delayMillis, boolean animated) {
        showView();
        if (delayMillis > 0 && view != null) {
            if (animated) {
                handler.sendEmptyMessageDelayed(MSG_HIDE_VIEW_ANIMATED, delayMillis);
            } else {
                handler.sendEmptyMessageDelayed(MSG_HIDE_VIEW, delayMillis);
            }
        }
    }

    /**
     * True only when the view exists, its parent is this controller's player view, and it is
     * VISIBLE; a view that has been made GONE counts as not attached.
     */
    public boolean isViewAttached() {
        return (view != null && textureView != null && view.getParent() == textureView) && (view.getVisibility() == View.VISIBLE);
    }

    protected void setSwitching(boolean switching) {
        if (textureView != null) {
            textureView.setDefinitionSwitching(switching);
        }
    }

    protected boolean isReady() {
        return textureView != null && textureView.isDefinitionSwitching();
    }

    public void hideView() {
        cancelPendingAnimation();
        if (!isViewAttached() || textureView == null) return;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Fades from the current alpha to targetAlpha over 200 ms; the listener hides the view when
     * the fade completes.
     */
    public void hideAnimated() {
        cancelPendingAnimation();
        if (!isViewAttached()) return;
        if (view != null) {
            view.animate().alpha(targetAlpha).setDuration(200).setListener(animatorListener).start();
        }
    }

    /**
     * Clears both hide messages, so a show made after scheduleShow is not later hidden by the old
     * message.
     */
    protected void cancelPendingAnimation() {
        if (view != null) {
            handler.removeMessages(MSG_HIDE_VIEW);
            handler.removeMessages(MSG_HIDE_VIEW_ANIMATED);
            view.animate().cancel();
        }
    }

    protected void onUpdate() {
    }

    public void onConfigChanged() {
    }

    public void onSurfaceAvailable() {
    }

    public void onSurfaceSizeChanged() {
    }

    public void onSurfaceDestroyed() {
    }

    public void onSourceChanged(VideoSource videoSource) {
    }

    public void onAttached() {
    }

    public void onDetached() {
    }

    public void onPrepare() {
    }

    public void onRelease() {
    }

    public void onSharedPlayerChanged(VideoPlayer videoPlayer) {
    }

    public final void stopPlayback() {
        if (textureView != null)
            textureView.startPlayback();
    }

    public final void release() {
        if (textureView != null)
            textureView.stopPlayback();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reports whether the shared player is prepared; false when the controller is detached or no
     * player is shared.
     */
    public final boolean isPlaying() {
        VideoPlayer player = getSharedPlayer();
        return (player != null && player.isPrepared());
    }

    @Override
    public void onSeekStart(VideoPlayer videoPlayer, int duration) {

    }

    @Override
    public void onSeekEnd(VideoPlayer player, int position, int from) {

    }

    @Override
    public void onSeekComplete(VideoPlayer player, int position) {

    }

    @Override
    public void onSpeedChanged(float newSpeed) {

    }

    @Override
    public void onCreated(VideoPlayer videoPlayer) {

    }

    @Override
    public void onIdle(VideoPlayer videoPlayer) {

    }

    @Override
    public void onLoading(VideoPlayer videoPlayer) {

    }

    @Override
    public void onPrepared(VideoPlayer videoPlayer) {

    }

    @Override
    public void onStarted(VideoPlayer videoPlayer) {

    }

    @Override
    public void onPlaying(VideoPlayer videoPlayer) {

    }

    @Override
    public void onPaused(VideoPlayer videoPlayer) {

    }

    @Override
    public void onFinished(VideoPlayer videoPlayer) {

    }

    @Override
    public void onCompleted(VideoPlayer videoPlayer) {

    }

    @Override
    public void onProgress(VideoPlayer videoPlayer, int position, int duration) {

    }

    @Override
    public void onBufferingUpdate(VideoPlayer videoPlayer, int position, int duration) {

    }

    @Override
    public void onInfo(VideoPlayer videoPlayer, int what, int extra) {

    }

    @Override
    public void onInfoEnded(VideoPlayer videoPlayer, int what, int extra) {

    }

    @Override
    public void onVideoSizeChanged(VideoPlayer videoPlayer, int width, int height) {

    }

    @Override
    public void onSeekDone(VideoPlayer player, int from, int to) {

    }

    @Override
    public void onBufferStart(VideoPlayer player) {

    }

    @Override
    public void onBufferEnd(VideoPlayer player) {

    }

    @Override
    public void onError(VideoPlayer player, int what, int extra, String message) {

    }

    @Override
    public void onRetry(VideoPlayer player) {

    }

    @Override
    public void onReset(VideoPlayer player) {

    }

    @Override
    public void onReleased(VideoPlayer player) {

    }

    @Override
    public void onSurfaceSet(VideoPlayer player) {

    }

    @Override
    public void onSizeChanged(VideoPlayer player, float width, float height) {

    }

    @Override
    public void onSourceChanged(VideoPlayer player, VideoSource from) {

    }

    @Override
    public void onTrackChanged(VideoPlayer player, VideoTrack to, VideoTrack from) {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Looks up the controller through the attached player view's manager, so it returns null when
     * this controller is detached.
     */
    public <T extends VideoController> T findController(Class<T> klass) {
        if (textureView != null && textureView.getControllers() != null) {
            return textureView.getControllers().findController(klass);
        }
        return null;
    }
}
