/*
 * Full-size end-of-video overlay that counts down to the next chained video and offers replay,
 * play-next and cancel buttons. YoutubePlayerWrapper calls show once its status is Complete. show
 * starts a task posted on this view every 50 ms, which fills both this overlay's ring and the mini
 * player's ring and calls playNext when the count runs out. reset, hide and setVideoInfo remove
 * the posted task and restore the tick count, so a new video or a cancel tap stops a pending
 * auto-play. bind must run before any of these, because they all touch the mini player.
 */
package com.weibo.planet.video.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weibo.planet.cardlist.view.RoundProgressBar;
import com.weibo.planet.feed.model.feedrecommend.Video_info;
import com.weibo.planetvideo.R;

public class YoutubePlayerAutoOverlay extends RelativeLayout implements View.OnClickListener {
    private YoutubePlayerWrapper playerWrapper;
    private YoutubeMiniPlayerView miniPlayer;
    /**
     * Remaining ticks. Only reset restores this to 160, so a countdown restarted without reset
     * resumes where it stopped.
     */
    private int countdownTicks = 160;
    /**
     * True from show until reset. The wrapper reads it so that a play tap after completion jumps
     * to the next video instead of replaying.
     */
    private boolean autoPlayPending;
    private TextView nextTitle;
    private TextView nextUsername;
    private RoundProgressBar autoProgress;
    private View cancelButton;
    private Video_info videoInfo;

    public YoutubePlayerAutoOverlay(Context context) {
        super(context);
    }

    public YoutubePlayerAutoOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Swallow clicks on the overlay background.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        nextTitle = (TextView) findViewById(R.id.next_video_title);
        nextUsername = (TextView) findViewById(R.id.next_video_username);
        autoProgress = (RoundProgressBar) findViewById(R.id.autoplay_progress);
        cancelButton = findViewById(R.id.autoplay_next_cancel);
        cancelButton.setOnClickListener(this);
        findViewById(R.id.replay_btn).setOnClickListener(this);
        findViewById(R.id.autoplay_next).setOnClickListener(this);
    }

    public void bind(YoutubeMiniPlayerView miniPlayer, YoutubePlayerWrapper playerWrapper) {
        this.playerWrapper = playerWrapper;
        this.miniPlayer = miniPlayer;
        // The mini player's countdown ring stays hidden until show runs.
        miniPlayer.setAutoVisibility(GONE);
    }

    // Counts down 160 ticks of 50 ms, then plays the next video.
    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownTicks--;
            if (countdownTicks > 0) {
                // Fill percentage: with 80 ticks left, 100 - 80/160*100 = 50; with 159 left it is
                // 0.625, truncated to 0.
                autoProgress.setProgress((int) (100 - (float) countdownTicks / 160f * 100));
                miniPlayer.setAutoProgress((int) (100 - (float) countdownTicks / 160f * 100));
                postDelayed(this, 50);
            } else {
                // The last tick pins both rings at 100 and does not re-post, which ends the chain
                // of posts.
                autoProgress.setProgress(100);
                miniPlayer.setAutoProgress(100);
                playerWrapper.playNext();
            }
        }
    };

    private void startCountdown() {
        // Removing first keeps a single chain of posts, so repeated show calls do not speed up the
        // countdown.
        removeCallbacks(countdownTask);
        postDelayed(countdownTask, 50);
    }

    public void reset() {
        removeCallbacks(countdownTask);
        autoProgress.setProgress(0);
        miniPlayer.setAutoProgress(0);
        autoPlayPending = false;
        countdownTicks = 160;
    }

    public void hide() {
        setVisibility(GONE);
        miniPlayer.setAutoVisibility(GONE);
        reset();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.autoplay_next_cancel:
                // Cancelling clears the pending flag, so the next play tap replays the current
                // video.
                reset();
                break;

            case R.id.autoplay_next:
                playerWrapper.playNext();
                break;
            case R.id.replay_btn:
                playerWrapper.play(videoInfo);
                break;
        }
    }

    public void show() {
        if (playerWrapper.getStatus() == YoutubePlayerWrapper.Status.Complete) {
            autoPlayPending = true;
            startCountdown();
            // The countdown runs even when auto-play is disabled. The flag only decides whether
            // the full overlay is visible, and the mini player's ring is shown either way.
            if (playerWrapper.isAutoPlayEnabled()) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
            miniPlayer.setAutoVisibility(VISIBLE);
            if (playerWrapper.getChain().getNext() != null) {
                nextTitle.setText(playerWrapper.getChain().getNext().getVideo().getTitle());
                // Without an author, the previous next-video username is kept.
                if (playerWrapper.getChain().getNext().getVideo().getAuthor() != null) {
                    nextUsername.setText(playerWrapper.getChain().getNext().getVideo().getAuthor().getScreen_name());
                }
            }
            if (playerWrapper.getChain().getNext() != null) {
                miniPlayer.setPlayNext();
            } else {
                miniPlayer.setReplay();
            }
        }
    }

    public boolean isAutoPlayPending() {
        return autoPlayPending;
    }

    public void setVideoInfo(Video_info videoinfo) {
        videoInfo = videoinfo;
        reset();
    }
}
