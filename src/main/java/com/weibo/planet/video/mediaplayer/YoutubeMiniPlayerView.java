/*
 * Compact player bar that mirrors the state of a YoutubePlayerWrapper. The wrapper and the
 * auto-play overlay call its setters to swap the play icon, fill the linear progress bar and drive
 * the round countdown ring. Taps on the play area go back to the wrapper's togglePlayPause, so
 * setPlayerWrapper must run before the bar is tapped. Child views are looked up once in
 * onFinishInflate, so every setter needs the layout to have been inflated first.
 */
package com.weibo.planet.video.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weibo.planet.cardlist.view.RoundProgressBar;
import com.weibo.planet.feed.model.feedrecommend.Video_info;
import com.weibo.planet.utils.tracking.TrackingHelper;
import com.weibo.planetvideo.R;

public class YoutubeMiniPlayerView extends RelativeLayout implements View.OnClickListener {
    /**
     * Set by YoutubePlayerWrapper.attach; onClick uses it when the play area is tapped.
     */
    private YoutubePlayerWrapper playerWrapper;
    private TextView titleView;
    private TextView authorView;
    private ImageView playIcon;
    private ProgressBar progressBar;
    private RoundProgressBar autoProgress;
    private ImageView closeButton;

    public YoutubeMiniPlayerView(Context context) {
        super(context);
    }

    public YoutubeMiniPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.video_mini_title);
        authorView = (TextView) findViewById(R.id.video_mini_title_author);
        playIcon = (ImageView) findViewById(R.id.icon_play_btn);
        findViewById(R.id.video_mini_play_layout).setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.video_mini_close);
        closeButton.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.video_mini_progressbar);
        autoProgress = (RoundProgressBar) findViewById(R.id.video_mini_auto_progress);
    }

    public void setPlayerWrapper(YoutubePlayerWrapper playerWrapper) {
        this.playerWrapper = playerWrapper;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_mini_play_layout:
                playerWrapper.togglePlayPause();
                break;

            case R.id.video_mini_close:
                TrackingHelper.onMiniPlayerClose();
                break;
        }
    }

    public void setPlaying() {
        playIcon.setImageResource(R.drawable.common_floatingwindow_icon_stop);
    }

    public void setPause() {
        playIcon.setImageResource(R.drawable.common_floatingwindow_icon_play);
    }

    public void setLoading() {
        // A transparent colour resource blanks the icon while the video loads.
        playIcon.setImageResource(R.color.transparent);
    }

    public void setReplay() {
        playIcon.setImageResource(R.drawable.common_floatingwindow_icon_replay);
    }

    public void setPlayNext() {
        // Unlike setReplay, this also reveals the countdown ring that YoutubePlayerAutoOverlay
        // fills.
        playIcon.setImageResource(R.drawable.common_floatingwindow_icon_next);
        autoProgress.setVisibility(View.VISIBLE);
    }

    public void resetProgress() {
        playIcon.setImageResource(R.drawable.common_floatingwindow_icon_play);
        progressBar.setProgress(0);
    }

    public void setVideoInfo(Video_info videoInfo) {
        titleView.setText(videoInfo.getTitle());
        // When the author is null the previous author text stays on screen.
        if (videoInfo.getAuthor() != null) {
            authorView.setText(videoInfo.getAuthor().getScreen_name());
        }
    }

    public void setProgress(float p) {
        // The wrapper passes a percentage and the fraction is truncated, so 42.9 shows as 42.
        progressBar.setProgress((int) p);
    }

    public void setAutoProgress(int p) {
        // Receives 0 to 100 from the overlay's countdown.
        autoProgress.setProgress(p);
    }

    public void setAutoVisibility(int v) {
        autoProgress.setVisibility(v);
    }
}
