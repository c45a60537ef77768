/*
 * Drives the collapsed player bar: after inflation it binds its title, author, play button,
 * progress bars and close button by id. An inner BlankController, handed out through
 * getVideoController, receives player callbacks and updates the play icon, the progress and the
 * next-item labels. Clicks toggle playback on the shared player or close the video detail page.
 * While attached, the bar follows the auto-next countdown with a round progress ring.
 * setPageControl supplies the host whose play-list chain and playNextVideo these paths use.
 */
package com.weibo.planetvideo.video.mediaplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.ui.BlankController;
import com.sina.weibo.player.ui.VideoController;
import com.sina.weibo.screencast.ScreenCastManager;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.video.event.DelayedAction;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayManager;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayerView;
import com.weibo.planetvideo.video.model.AutoNextState;
import com.weibo.planetvideo.widgets.RoundProgressBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 针对拖拽隐藏Player的布局，在其中添加缩小播放窗口
 */

public class MiniPlayerController extends FrameLayout implements View.OnClickListener, AutoNextState.CountDownListener {

    private TextView titleView, authorView;
    private ImageView playIcon;
    private ProgressBar progressBar;
    private RoundProgressBar autoNextProgress;
    private FrameLayout playLayout;
    private YoutubePlayerView.PlayerHost pageControl;
    private int currentState = 0;
    /**
     * One listener instance, so the controller given to the player and the one queried in
     * togglePlayback share the same player reference.
     */
    private MiniPlayerListener playerListener = new MiniPlayerListener();

    public MiniPlayerController(Context context) {
        this(context, null);
    }

    public MiniPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = findViewById(R.id.tv_video_mini_title);
        authorView = findViewById(R.id.tv_video_mini_title_author);
        playIcon = findViewById(R.id.iv_icon_play_btn);
        progressBar = findViewById(R.id.pb_video_mini_progressbar);
        autoNextProgress = findViewById(R.id.pb_video_mini_auto_progress);
        playLayout = findViewById(R.id.fl_video_mini_play_layout);
        // Both the play area and the close button route to onClick.
        playLayout.setOnClickListener(this);

        findViewById(R.id.iv_video_mini_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_video_mini_play_layout:
                togglePlayback();
                break;
            // Closing sends an analytics event with mode 1 before leaving the video detail page.
            case R.id.iv_video_mini_close:
                Map<String, String> map = new HashMap<>();
                map.put("mode", "1");
                UmengUtils.onEvent(BaseApp.getApp(), "10028", map);
                PageNavigator.closeVideoDetail();
                break;
        }
    }

    /**
     * Author text is only replaced when an author exists, so a missing author leaves the previous
     * name in place.
     */
    public void bindVideoInfo(VideoInfo videoInfo) {
        titleView.setText(videoInfo.getTitle());
        if (videoInfo.getAuthor() != null) {
            authorView.setText(videoInfo.getAuthor().getScreen_name());
        }
    }

    public VideoController getVideoController() {
        return playerListener;
    }

    public void setPageControl(YoutubePlayerView.PlayerHost pageControl) {
        this.pageControl = pageControl;
    }

    /**
     * Playing pauses. Paused resumes, or clears the flag and stops playback when a replay is
     * pending. Completed asks the host for the next video, which needs setPageControl to have run.
     * Without a shared player, or in any other state, nothing happens.
     */
    private void togglePlayback() {
        VideoPlayer sharedPlayer = playerListener.getSharedPlayer();
        if (sharedPlayer == null) {
            return;
        }
        if (sharedPlayer.isPlaying()) {
            sharedPlayer.pause();
        } else if (sharedPlayer.isPaused()) {
            if (YoutubePlayManager.getInstance().isReplayPending()) {
                // 重播
                YoutubePlayManager.getInstance().setReplayPending(false);
                playerListener.stopPlayback();
            } else {
                sharedPlayer.start();
            }
        } else if (sharedPlayer.isCompleted()) {
            pageControl.playNextVideo();
        }
    }

    /**
     * Only the end of a drag acts: while a cast device is connected the play area is disabled and
     * dimmed to 0.2 alpha, otherwise it is re-enabled at full alpha.
     */
    public void setDragging(boolean isDragging) {
        if (!isDragging) {
            if (ScreenCastManager.getInstance().getCurrentDevice() != null) {
                playLayout.setEnabled(false);
                playLayout.setAlpha(0.2f);
            } else {
                playLayout.setEnabled(true);
                playLayout.setAlpha(1f);
            }
        }
    }

    /**
     * The countdown callbacks show the ring at start and hide it on cancel or finish; progress is
     * passed through unscaled.
     */
    @Override
    public void onCountDownStart() {
        autoNextProgress.setVisibility(VISIBLE);
    }

    @Override
    public void onCountDownCancel() {
        autoNextProgress.setVisibility(GONE);
    }

    @Override
    public void onCountDownProgress(int progress, int total) {
        autoNextProgress.setProgress(progress);
    }

    @Override
    public void onCountDownFinish() {
        autoNextProgress.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with removal on detach, so the countdown stops updating a
        // bar that has left the window; a null state skips both.
        AutoNextState nextState = AutoNextState.getInstance();
        if (nextState != null) {
            nextState.addCountDownListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AutoNextState nextState = AutoNextState.getInstance();
        if (nextState != null) {
            nextState.removeCountDownListener(this);
        }
    }

    private class MiniPlayerListener extends BlankController {
        @Override
        public void onSourceChanged(VideoSource source) {
            super.onSourceChanged(source);
            // A new source shows the same icon as a started player.
            playIcon.setImageResource(R.drawable.video_floatingwindow_icon_stop);
        }

        @Override
        public void onStarted(VideoPlayer player) {
            playIcon.setImageResource(R.drawable.video_floatingwindow_icon_stop);
            // Each start also posts a delayed action with code 3 on the main-thread bus.
            MainThreadBus.getInstance().post(new DelayedAction(3, null));
        }

        @Override
        public void onPaused(VideoPlayer player) {
            playIcon.setImageResource(R.drawable.video_floatingwindow_icon_play);
        }

        @Override
        public void onBufferEnd(VideoPlayer player) {
            // With a following chain item the bar shows the next icon and that item's title and
            // author, using empty strings for missing parts; without one it shows the replay icon.
            if (pageControl != null && pageControl.getPlayListChain() != null
                    && pageControl.getPlayListChain().getNext() != null) {
                playIcon.setImageResource(R.drawable.video_floatingwindow_icon_next);
                String title = "", authorName = "";
                VideoInfo videoInfo = pageControl.getPlayListChain().getNext().getVideoInfo();
                if (videoInfo != null) {
                    title = videoInfo.getTitle();
                    if (videoInfo.getAuthor() != null) {
                        authorName = videoInfo.getAuthor().getScreen_name();
                    }
                }
                titleView.setText(title);
                authorView.setText(authorName);
            } else {
                playIcon.setImageResource(R.drawable.video_floatingwindow_icon_replay);
            }
        }

        @Override
        public void onProgress(VideoPlayer player, int currentPosition, int duration) {
            // Zero or negative durations are skipped to avoid dividing by zero. The bar takes a
            // percent: 30000 ms of 120000 gives 25.
            if (duration <= 0) return;
            setVideoProgress(currentPosition * 100 / duration);
        }
    }

    public void setVideoProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
