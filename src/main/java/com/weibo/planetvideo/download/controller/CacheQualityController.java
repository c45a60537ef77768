/*
 * Overlay inside the player that lists download qualities for the current source and passes a pick
 * to DownloadHelper.startDownload. It holds one presenter for a portrait selector view and one for
 * a landscape view. On each show it makes one of them visible, by the player's orientation, and
 * keeps it as currentSelector. Showing and hiding post matching danmaku and placeholder events and
 * set a shared AutoNextState flag. setContextProvider must be called before createView, and
 * setDownloadHelper before a quality is picked.
 */
package com.weibo.planetvideo.download.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.ui.VideoController;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.danmaku.event.DanmakuStateEvent;
import com.weibo.planetvideo.download.DownloadHelper;
import com.weibo.planetvideo.download.ui.selector.VideoDownloadQualityPresenter;
import com.weibo.planetvideo.download.ui.selector.VideoDownloadQualitySelectorView;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.utils.CubicBezierInterpolator;
import com.weibo.planetvideo.video.definition.QualityItem;
import com.weibo.planetvideo.video.event.PlaceholderEvent;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayerView;
import com.weibo.planetvideo.video.model.AutoNextState;
import com.weibo.planetvideo.video.playback2.PlaybackUtils;

public class CacheQualityController extends VideoController {

    private VideoDownloadQualitySelectorView horizontalView;
    private VideoDownloadQualitySelectorView verticalView;

    private VideoDownloadQualityPresenter verticalSelector;
    private VideoDownloadQualityPresenter horizontalSelector;
    private VideoDownloadQualityPresenter currentSelector;

    private YoutubePlayerView.PlayerHost contextProvider;

    private DownloadHelper downloadHelper;

    /**
     * Posted to the texture view when the exit animation ends, so hideView runs after the
     * animation callback returns.
     */
    private Runnable hideRunnable = () -> onExitFinished();

    private void onExitFinished() {
        hideView();
    }

    /**
     * Shared by both presenters. A pick starts the download, and DownloadHelper does its own
     * cached, network and storage checks; closing hides the overlay at once, without the exit
     * animation.
     */
    private VideoDownloadQualityPresenter.PresenterCallback qualityListener = new VideoDownloadQualityPresenter.PresenterCallback() {
        @Override
        public void onQualityPicked(VideoSource source, QualityItem quality) {
            downloadHelper.startDownload(source, quality);
        }

        @Override
        public void onClose() {
            hideView();
        }
    };

    public void setDownloadHelper(DownloadHelper downloadHelper) {
        this.downloadHelper = downloadHelper;
    }

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.controller_video_speed_selector_full_screen_new, null);
        // Tapping the background outside the selectors runs the animated hide.
        view.setOnClickListener(v -> onBackgroundClick(v));

        // The two views get different layout styles, and both presenters take their page info from
        // the context provider here.
        horizontalView = (VideoDownloadQualitySelectorView) view.findViewById(R.id.selector_view_h);
        horizontalView.setLayoutStyle(2);
        horizontalSelector = new VideoDownloadQualityPresenter(horizontalView, qualityListener);

        verticalView = (VideoDownloadQualitySelectorView) view.findViewById(R.id.selector_view_v);
        verticalView.setLayoutStyle(3);
        verticalSelector = new VideoDownloadQualityPresenter(verticalView, qualityListener);

        horizontalSelector.setPageInfo(contextProvider.getWeiboContext());
        verticalSelector.setPageInfo(contextProvider.getWeiboContext());

        return view;
    }


    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    private void onBackgroundClick(View v) {
        hideAnimated();
    }

    /**
     * Posts the events and sets the flag before the selector is shown; hideView undoes them in the
     * same order.
     */
    @Override
    public void showView() {
        super.showView();
        MainThreadBus.getInstance().post(new DanmakuStateEvent(1));
        AutoNextState.getInstance().isShowCacheQualityController = true;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
        showSelector();
    }

    /**
     * Without a source the overlay hides straight away. Portrait uses the vertical view with the
     * default dialog enter animation; landscape uses the horizontal view, sliding in from the
     * right over 350 ms on an eased curve.
     */
    private void showSelector() {
        VideoSource source = getSource();
        if (source == null) {
            hideView();
            return;
        }

        Animation animation;

        if (!PlaybackUtils.isLandscape(getSharedPlayer())) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_enter_anim);
            horizontalView.setVisibility(View.GONE);
            verticalView.setVisibility(View.VISIBLE);
            currentSelector = verticalSelector;
        } else {
            horizontalView.setVisibility(View.VISIBLE);
            verticalView.setVisibility(View.GONE);
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.video_dialog_right_enter_anim);
            animation.setInterpolator(new CubicBezierInterpolator(0.21, 0.61, 0.35, 1.0));
            animation.setDuration(350);
            currentSelector = horizontalSelector;
        }

        view.startAnimation(animation);
        // The chosen presenter becomes currentSelector, which hideView later unbinds.
        currentSelector.show(source, 0L);
    }

    /**
     * When playback starts while the overlay is attached, the selector is rebuilt so its layout
     * follows the player's current orientation and source.
     */
    @Override
    public void onStarted(VideoPlayer player) {
        super.onStarted(player);
        if (isViewAttached()) {
            showSelector();
        }
    }

    /**
     * Picks the exit animation by the same orientation test as showSelector. The view is hidden
     * only once the animation ends, and only if a texture view exists to post to.
     */
    @Override
    public void hideAnimated() {
        super.hideAnimated();
        Animation animation;
        if (!PlaybackUtils.isLandscape(getSharedPlayer())) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_exit_anim);
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.video_dialog_right_exit_anim);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                if (textureView != null) {
                    textureView.post(hideRunnable);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    @Override
    public void onBufferEnd(VideoPlayer player) {
        super.onBufferEnd(player);
    }

    /**
     * Clears the flag and unbinds the presenter last shown; if showSelector never reached a
     * presenter, currentSelector is still null and nothing is unbound.
     */
    @Override
    public void hideView() {
        super.hideView();
        MainThreadBus.getInstance().post(new DanmakuStateEvent(2));
        AutoNextState.getInstance().isShowCacheQualityController = false;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
        if (currentSelector != null) {
            currentSelector.unbind();
        }
    }

    public void setContextProvider(YoutubePlayerView.PlayerHost contextProvider) {
        this.contextProvider = contextProvider;
    }

}
