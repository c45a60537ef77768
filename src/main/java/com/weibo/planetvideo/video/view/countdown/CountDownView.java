/*
 * Base class for the overlay shown while the player counts down to the next video. Its constructor
 * inflates the layout named by the subclass into this view, so subclasses can look up their child
 * views right after calling super. Subclasses turn their clicks into the protected notify methods,
 * which forward to one optional listener. Countdown text, visibility and data binding are left to
 * subclasses, while like binding, reset and detach have empty defaults that subclasses may
 * override.
 */
package com.weibo.planetvideo.video.view.countdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;

import java.util.List;

public abstract class CountDownView extends FrameLayout {

    /**
     * Only one listener is held; setListener replaces it, and while it is null every notify call
     * below does nothing.
     */
    protected CountDownListener listener;
    protected StatisticsContext weiboContext;

    public CountDownView(@NonNull Context context) {
        super(context);
        // getLayoutId runs here, before any subclass constructor body or field initializer, so an
        // override must return a fixed resource id and must not read subclass fields.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
    }

    public abstract int getLayoutId();

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void setWeiboContext(StatisticsContext weiboContext) {
        this.weiboContext = weiboContext;
    }

    /**
     * Each notify method checks the listener for null on its own, so subclasses can call them from
     * click handlers without checking first.
     */
    protected void notifyBackClick() {
        if (listener != null) {
            listener.onBackClick();
        }
    }

    protected void notifyMoreClick() {
        if (listener != null) {
            listener.onMoreClick();
        }
    }

    protected void notifyAuthorClick() {
        if (listener != null) {
            listener.onAuthorClick();
        }
    }

    protected void notifyReplayClick() {
        if (listener != null) {
            listener.onReplayClick();
        }
    }

    protected void notifyNextVideoClick() {
        if (listener != null) {
            listener.onNextVideoClick();
        }
    }

    /**
     * The view passed in is handed to the listener unchanged, so the subclass chooses which view
     * the listener gets for a like click.
     */
    protected void notifyLikeClick(View target) {
        if (listener != null) {
            listener.onLikeClick(target);
        }
    }

    protected void notifyTranspondClick() {
        if (listener != null) {
            listener.onTranspondClick();
        }
    }

    protected void notifyShareClick() {
        if (listener != null) {
            listener.onShareClick();
        }
    }

    public abstract void setCountDownProgress(int progress);

    public abstract void showCountDown();

    public abstract void hideCountDown();

    public abstract void setCountDownTitle(String title);

    public abstract void bindData(StatisticsContext weiboContext, VideoInfo currentVideo, VideoInfo nextVideo, List<VideoInfo> videos);

    /**
     * The base view shows no like state, so subclasses without a like control can ignore this
     * call.
     */
    public void bindAttitude(VideoInfo currentVideo) {
        // 默认不接入点赞数
    }

    public void reset() {

    }

    public void onDetach() {

    }

    /**
     * onVideoItemClick has no notify helper in this class, so a subclass that shows a video list
     * calls it on the listener directly.
     */
    public interface CountDownListener {

        void onBackClick();

        void onMoreClick();

        void onAuthorClick();

        void onReplayClick();

        void onNextVideoClick();

        void onVideoItemClick(VideoInfo videoInfo);

        void onLikeClick(View target);

        void onTranspondClick();

        void onShareClick();
    }
}
