/*
 * Hosts the detail page's video player and coordinates it with the mini player bar, the auto-play
 * overlay and a PlayChain of queued videos. play records the current video, points the chain at it
 * and starts playback in detailContent with playerListener. That listener's callbacks then move
 * status between Playing, Pause and Complete and update the other two views. Moving through the
 * chain does not play directly: playChainItem posts a ChainItemEvent on AppBus, and whoever
 * handles that event makes the play call. attach must run after inflation and before any other
 * use, because it finds the mini player, binds the overlay and ties AppBus registration to the
 * page's onStart and onStop.
 */
package com.weibo.planet.video.mediaplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bus.annotation.OnEvent;
import com.weibo.planet.feed.model.feedrecommend.Cover;
import com.weibo.planet.feed.model.feedrecommend.Video_info;
import com.weibo.planet.framework.base.ApolloApplication;
import com.weibo.planet.framework.base.PageLifecycleHost;
import com.weibo.planet.framework.base.PageLifecycleListener;
import com.weibo.planet.framework.bus.AppBus;
import com.weibo.planet.video.chain.PlayChain;
import com.weibo.planet.video.event.ChainItemEvent;
import com.weibo.planet.video.event.PlayRequest;
import com.weibo.planet.video.event.PlayStartedEvent;
import com.weibo.planet.video.event.VideoTopEvent;
import com.weibo.planet.video.listener.VideoPlayListener;
import com.weibo.planet.video.page.detail.DetailPageCallback;
import com.weibo.planet.video.util.VideoPlayHelper;
import com.weibo.planet.video.util.VideoPlayManager;
import com.weibo.planetvideo.R;

public class YoutubePlayerWrapper extends FrameLayout implements View.OnClickListener {
    private FrameLayout detailContent;
    private ImageView coverView;
    private ImageView avatar;
    private View backButton;

    private Video_info videoInfo;
    private YoutubeMiniPlayerView miniPlayer;
    private YoutubePlayerAutoOverlay autoOverlay;
    private PlayChain chain = new PlayChain();
    /**
     * Starts as Pause, so the first play tap takes the play branch of togglePlayPause.
     */
    private Status status = Status.Pause;
    /**
     * Records whether playback was running when onHidden ran. The overlay callbacks use it to
     * restart playback.
     */
    private boolean resumeOnShow;
    /**
     * Last top state from a VideoTopEvent. onPlaybackComplete and the overlay callbacks pass it
     * back in to refresh the auto-play overlay.
     */
    private boolean isTop = true;
    /**
     * Cleared while the overlay is shown so that the full auto-play overlay stays hidden there;
     * the countdown itself still runs.
     */
    private boolean autoPlayEnabled = true;
    private DetailPageCallback listener;

    public enum Status {
        Playing,
        Pause,
        Complete
    }

    public YoutubePlayerWrapper(Context context) {
        super(context);
    }

    public YoutubePlayerWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        detailContent = (FrameLayout) findViewById(R.id.detail_content_layout);
        avatar = (ImageView) findViewById(R.id.video_avatar);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        coverView = (ImageView) findViewById(R.id.play_cover);
    }

    public void attach(PageLifecycleHost lifecycle, ViewGroup videoRoot, DetailPageCallback listener) {
        miniPlayer = (YoutubeMiniPlayerView) videoRoot.findViewById(R.id.video_root_layout_bg);
        miniPlayer.setPlayerWrapper(this);
        this.listener = listener;

        autoOverlay = (YoutubePlayerAutoOverlay) findViewById(R.id.auto_play_next_layout);
        autoOverlay.bind(miniPlayer, this);

        lifecycle.addLifecycleListener(new PageLifecycleListener() {
            @Override
            public void onStop() {
                // The @OnEvent handler only receives VideoTopEvent posts between onStart and
                // onStop.
                AppBus.getInstance().unregister(YoutubePlayerWrapper.this);
            }

            @Override
            public void onStart() {
                AppBus.getInstance().register(YoutubePlayerWrapper.this);
            }
        });
    }

    private void setVolume(float v) {
        if (VideoPlayManager.getInstance().currentPlayer != null) {
            VideoPlayManager.getInstance().currentPlayer.getMediaPlayer().setVolume(v);
        }
    }

    public void playNext() {
        // With no next item, playChainItem falls back to replaying the current video.
        playChainItem(chain.getNext());
    }

    private void playCurrent() {
        // Plays the previous chain item, or replays the current video when there is none.
        playChainItem(chain.getPrevious());
    }

    public void onPlayRequest(PlayRequest request) {
        // Insert places the new videos after the current one; otherwise the whole list is
        // replaced. updateChain then re-marks the current video so that the previous-button
        // visibility matches the new list.
        if (request.isInsert()) {
            chain.insertAfter(videoInfo, request.getVideos());
        } else {
            chain.setVideos(request.getVideos());
        }

        updateChain(videoInfo);
    }

    public void playChainItem(PlayChain.ChainItem item) {
        if (item == null) {
            play(videoInfo);
            return;
        }
        if (item.getType() == 0) {
            AppBus.getInstance().post(new ChainItemEvent(item.getVideo()));
        } else {
            AppBus.getInstance().post(new ChainItemEvent(item.getVideo(), 1));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                listener.onBack();
                break;
        }
    }

    public void togglePlayPause() {
        // pausePlayback only updates status and the play icon.
        if (status == Status.Playing) {
            pausePlayback();
        } else {
            // After completion, while the countdown is still pending, a tap skips ahead. After a
            // cancel, a tap replays the current video.
            if (autoOverlay.isAutoPlayPending()) {
                playNext();
            } else {
                play(videoInfo);
            }
        }
    }

    private void onPlaybackEnded() {
        // Hiding the overlay also cancels its countdown, and the cover image shows in avatar.
        // pausePlayback changes nothing unless status is Playing.
        miniPlayer.resetProgress();
        autoOverlay.hide();
        avatar.setVisibility(View.VISIBLE);
        pausePlayback();
    }

    private void onPlaybackComplete(boolean est) {
        status = Status.Complete;
        // Re-runs the top-state handler with the stored isTop so that the overlay appears now that
        // status is Complete.
        onVideoIsTopEvent(new VideoTopEvent(isTop));
    }

    public void play(Video_info videoInfo) {
        this.videoInfo = videoInfo;
        // Updating the chain before starting means the previous button is correct as soon as the
        // controls appear.
        updateChain(videoInfo);
        VideoPlayHelper.play(videoInfo.createMediaObject(), detailContent, playerListener, true, VideoPlayManager.PlayType.NORMAL, null, false, true);
    }

    private void onPlayStarted(Video_info videoInfo) {
        status = Status.Playing;
        // The overlay's setVideoInfo also resets its countdown, so a new start cancels any pending
        // auto-play.
        miniPlayer.setVideoInfo(videoInfo);
        miniPlayer.setPlaying();
        autoOverlay.setVideoInfo(videoInfo);
        AppBus.getInstance().post(new PlayStartedEvent(videoInfo));
    }

    private void updateChain(Video_info video) {
        chain.setCurrent(video);
        PlayChain.ChainItem prev = chain.getPrevious();
        VideoPlayManager.getInstance().setPreviousButtonVisible(prev != null);
    }

    private final VideoPlayListener playerListener = new VideoPlayListener() {
        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onPrepared() {
            onPlayStarted(videoInfo);
            updateChain(videoInfo);
            loadCover(videoInfo.getCover());
        }

        @Override
        public void onBufferingEnd() {
        }

        @Override
        public void onProgress(long currentPosition, long duration) {
            // Percentage of duration: 30000 ms of 120000 gives 25. A zero duration gives 0 at
            // position 0 and Integer.MAX_VALUE otherwise, which the ProgressBar clamps to its
            // maximum.
            miniPlayer.setProgress((int) ((float) currentPosition / duration * 100));
        }

        @Override
        public void onSeekStart() {
        }

        @Override
        public void onSeekEnd() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onPauseStateChanged(boolean completed, boolean toNext) {
            if (completed) {
                pausePlayback();
            }
        }

        @Override
        public void onBackClick() {
            // In full screen, the back click does not leave the page.
            if (!VideoPlayManager.getInstance().isFullScreen()) {
                listener.onBack();
            }
        }

        @Override
        public void onNextClick() {
            playNext();
        }

        @Override
        public void onPreviousClick() {
            playCurrent();
        }

        @Override
        public void onRelease() {

        }

        @Override
        public void onControllerShown() {
            VideoPlayManager.getInstance().setPreviousButtonVisible(chain.getPrevious() != null);
        }

        @Override
        public void onPlaying() {
            status = Status.Playing;
        }

        @Override
        public void onStopped() {
            YoutubePlayerWrapper.this.onPlaybackEnded();
        }

        @Override
        public void onCompletion(boolean b) {
            YoutubePlayerWrapper.this.onPlaybackComplete(b);
        }
    };

    private void resumePlayback() {
        // Marks status as Pause before showing the current video again in detailContent. With no
        // video, nothing is redrawn.
        pausePlayback();
        if (videoInfo != null) {
            VideoPlayHelper.playInFrame(videoInfo.createMediaObject(), detailContent);
        }
    }

    private void pausePlayback() {
        if (status == Status.Playing) {
            status = Status.Pause;
            miniPlayer.setPause();
        }
    }

    public void loadCover(Cover cover) {
        String coverUrl = cover.getUrl();
        // Skipped when the URL is empty or before inflation has found avatar.
        if (!TextUtils.isEmpty(coverUrl) && avatar != null && avatar.getContext() != null) {
            if (TextUtils.isEmpty(coverUrl)) {
                return;
            }
            Glide.with(ApolloApplication.getContext()).load(coverUrl)
                    .a(R.color.common_color_d8d8d8)
                    .into(avatar);
        }
    }

    public void onHidden() {
        // Must be read before resumePlayback, which turns Playing into Pause.
        resumeOnShow = status == Status.Playing;
        backButton.setVisibility(View.GONE);
        // A snapshot of the current frame covers the player while it is muted and hidden.
        coverView.setImageBitmap(VideoPlayManager.getInstance().getCurrentFrame());
        coverView.setVisibility(VISIBLE);

        resumePlayback();
        setVolume(0);
        autoOverlay.setVisibility(View.GONE);
    }

    public void onOverlayShown() {
        backButton.setVisibility(View.GONE);
        coverView.setVisibility(GONE);
        setVolume(1);
        // With auto-play off, a completed video shows only the mini player's countdown and not the
        // full overlay.
        autoPlayEnabled = false;
        onVideoIsTopEvent(new VideoTopEvent(isTop));

        if (resumeOnShow) {
            // Restarts playback that was running when the view was hidden.
            togglePlayPause();
        }
    }

    public void onOverlayHidden() {
        backButton.setVisibility(View.VISIBLE);
        coverView.setVisibility(GONE);
        setVolume(1);
        autoPlayEnabled = true;
        onVideoIsTopEvent(new VideoTopEvent(isTop));

        if (resumeOnShow) {
            togglePlayPause();
        }
    }

    public void showCover() {
        coverView.setVisibility(VISIBLE);
    }

    public Status getStatus() {
        return status;
    }

    public boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    public PlayChain getChain() {
        return chain;
    }

    @OnEvent
    public void onVideoIsTopEvent(VideoTopEvent event) {
        isTop = event.isTop;
        // Before completion, only the top state is recorded.
        if (status != Status.Complete) {
            return;
        }
        // Made visible first; show may hide it again when auto-play is disabled.
        autoOverlay.setVisibility(View.VISIBLE);
        // The overlay is shown when on top or outside floating mode. In floating mode while not on
        // top, a pending countdown is cancelled instead, and the overlay stays visible.
        if (event.isTop || !VideoPlayManager.getInstance().isFloatingMode()) {
            autoOverlay.show();
        } else {
            if (autoOverlay.isAutoPlayPending() && !event.isTop) {
                autoOverlay.reset();
            }
        }
    }
}
