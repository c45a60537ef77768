/*
 * Overlay controller for feed videos that shows the play, full-screen and time views and turns
 * touches on the player view into gestures. attach installs the touch listener. A long press
 * doubles the playback speed until release. A horizontal drag previews a target position in the
 * time text and seeks on release. onProgress caches the position and duration that the drag, seek
 * and progress methods all read. Progress goes to the ProgressListener in thousandths of the
 * duration with a type code: 2 while dragging, 1 on release, 3 on pause or start. While a gesture
 * holds, the parent may not intercept touches.
 */
package com.weibo.planetvideo.video.mediaplayer.controller;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.ui.VideoController;
import com.sina.weibo.player.view.VideoPlayerView;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.event.ForegroundEvent;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;

public class FeedMediaController extends VideoController {

    private FrameLayout rootLayout;
    private ImageView playButton;
    private ImageView fullScreenButton;
    private TextView timeText;
    private ProgressListener seekListener;
    /**
     * Set true by onPaused and false by onStarted or seekByFraction; while it is true,
     * seekByFraction starts playback again.
     */
    boolean paused;
    private StatisticsContext host;
    /**
     * True from the moment the long-press runnable fires until the finger lifts or the gesture is
     * cancelled; while true, move events are consumed without seeking.
     */
    private boolean longPressed = false;
    private int downX = -1;
    private int downY = -1;
    /**
     * Movement threshold in pixels (20 dp), used both to cancel the long press and to tell a
     * horizontal drag from a vertical scroll.
     */
    private int touchSlop = KeyboardUtils.dpToPx(20.0F);
    /**
     * Filled lazily with the system long-press timeout on the first ACTION_DOWN; 0 means it has
     * not been read yet.
     */
    private int longPressTimeout;
    private Handler longPressHandler;
    private Runnable longPressRunnable;
    /**
     * Speed in effect before the long press, restored when the press ends.
     */
    private float savedSpeed;
    /**
     * Last values from onProgress, in milliseconds; duration stays 0 until the first report, and
     * while it is 0 dragging is refused.
     */
    private int duration;
    private int currentPosition;

    /** Shows the progress bar and buttons over the player it was added to. */
    public void init() {
        showView();
    }

    public void setHost(StatisticsContext host) {
        this.host = host;
    }

    @Override
    public View createView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout
                .video_layout_feed_media_controller, null);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        rootLayout = rootView.findViewById(R.id.root_media_layout);
        playButton = rootView.findViewById(R.id.iv_play_video_button);
        fullScreenButton = rootView.findViewById(R.id.iv_full_screen_button);
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpenFullScreenClick(v);
            }
        });
        timeText = rootView.findViewById(R.id.time_text);
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void showView() {
        super.showView();
    }

    @Override
    public void attach(VideoPlayerView playerView) {
        super.attach(playerView);
        // setOnTouchListener holds a single listener, so this replaces any touch listener already
        // set on the player view.
        playerView.setOnTouchListener(touchListener);
    }

    // Long press plays at double speed; a horizontal drag seeks.
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.e("mTouchListener", " onTouch " + event.getAction());
            ViewParent viewParent = v.getParent();
            int x = (int) event.getX();
            int y = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down point is the origin for the slop checks and for the drag offset;
                    // returning false leaves the down event to the view's own handling.
                    FeedMediaController.this.downX = x;
                    FeedMediaController.this.downY = y;
                    lockParentTouch(viewParent);
                    startLongPressTimer(viewParent);
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // Once the long press has fired, moves only keep the gesture and never seek.
                    if (longPressed) {
                        return true;
                    }
                    if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                        longPressHandler.removeCallbacks(longPressRunnable);
                    }
                    // Without a known duration there is nothing to seek, so the gesture is handed
                    // back to the parent.
                    if (duration == 0) {
                        unlockParentTouch(viewParent);
                        return false;
                    }

                    // The vertical check comes first: a move past the slop vertically before any
                    // drag has begun releases the parent so it can scroll, even if it is also past
                    // the slop horizontally; once dragging, vertical movement no longer ends the
                    // drag.
                    if (!dragging && Math.abs(y - downY) > touchSlop) {
                        unlockParentTouch(viewParent);
                        return false;
                    }
                    if (Math.abs(x - downX) > touchSlop) {
                        dragProgress(viewParent, x, 2);
                    }
                    return true;
                // Cancel falls through to the up handling, so a cancelled gesture also restores
                // the speed or commits the pending seek.
                case MotionEvent.ACTION_CANCEL:

                case MotionEvent.ACTION_UP:
                    // A long press is handled first; a drag cannot also be active, because moving
                    // past the slop removes the long-press runnable and moves after it fires
                    // return early.
                    if (handleTouchUp(viewParent)) {
                        return true;
                    }
                    if (dragging) {
                        dragProgress(viewParent, x, 1);
                        return true;
                    }
                    break;

            }
            return false;
        }
    };
    /**
     * True from the first horizontal move past the slop until release; only dragProgress changes
     * it.
     */
    boolean dragging = false;

    private void startLongPressTimer(final ViewParent viewParent) {
        if (longPressTimeout <= 0) {
            longPressTimeout = ViewConfiguration.getLongPressTimeout();
        }
        if (longPressRunnable == null) {
            longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    longPressed = true;
                    setFastForward(true);
                }
            };
        }
        if (longPressHandler == null) {
            // new Handler() binds to the looper of the calling thread, the UI thread that delivers
            // touch events, so the runnable runs there.
            longPressHandler = new Handler();
        }
        // Each ACTION_DOWN posts the same runnable; moving past the slop or lifting removes it
        // before it can fire.
        longPressHandler.postDelayed(longPressRunnable, longPressTimeout);
    }

    private boolean handleTouchUp(ViewParent viewParent) {
        unlockParentTouch(viewParent);
        // longPressHandler and longPressRunnable are created by startLongPressTimer on
        // ACTION_DOWN, which therefore has to precede this call.
        longPressHandler.removeCallbacks(longPressRunnable);
        if (longPressed) {
            setFastForward(false);
            longPressed = false;
            return true;
        }
        return false;
    }

    private void lockParentTouch(ViewParent viewParent) {
        MainThreadBus.getInstance().post(new ForegroundEvent(false));
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void unlockParentTouch(ViewParent viewParent) {
        MainThreadBus.getInstance().post(new ForegroundEvent(true));
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(false);
        }
    }

    private void setFastForward(boolean start) {
        VideoPlayer videoPlayer = getSharedPlayer();
        // Nothing changes unless the player is prepared; for example, a speed of 1.5 becomes 3.0
        // while held and is restored to 1.5 on release.
        if (videoPlayer != null && videoPlayer.isPrepared()) {
            if (start) {
                savedSpeed = videoPlayer.getSpeed();
                videoPlayer.setSpeed(savedSpeed * 2.0F);
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50L);
                findController(SpeedUpController.class).showView();

            } else {
                videoPlayer.setSpeed(savedSpeed);
                findController(SpeedUpController.class).hideView();

            }
        }
    }

    private void dragProgress(ViewParent viewParent, int x, int type) {
        VideoPlayer videoPlayer = getSharedPlayer();
        if (videoPlayer != null && videoPlayer.isPrepared()) {
            // The offset is measured from the down point but added to the latest reported
            // position, which keeps advancing during playback; for example, position 30000 ms and
            // a 50 px drag right give 35000 ms, then clamped to 0..duration.
            int dragAdvance = (x - downX);
            // each pixel dragged moves the position by 100 ms
            int seekPosition = currentPosition + dragAdvance * 100;
            seekPosition = Math.min(duration, Math.max(0, seekPosition));
            if (duration != 0 && seekListener != null) {
                // Long arithmetic keeps seekPosition * 1000 from overflowing int beyond about 35
                // minutes; 35000 of 60000 ms is reported as 583.
                seekListener.onProgressChanged((int) (seekPosition * 1000L / duration), type);
            }

            // Type 1 commits on release: the drag ends, the parent is released, the time text
            // hides and the player seeks. Otherwise the parent stays locked and the target is
            // shown over the total.
            if (type == 1) {
                dragging = false;
                unlockParentTouch(viewParent);
                timeText.setVisibility(View.GONE);
                seekTo(seekPosition, duration);
            } else {
                Log.e("mTouchListener", "dragProgress move");
                dragging = true;
                lockParentTouch(viewParent);
                String positionText = DateUtils.formatDuration(seekPosition) + " / "
                        + DateUtils.formatDuration(duration);
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(positionText);
            }
        }
    }

    @Override
    public void onStarted(VideoPlayer videoPlayer) {
        super.onStarted(videoPlayer);
        hidePlayingButton();
    }

    @Override
    public void onPaused(VideoPlayer videoPlayer) {
        super.onPaused(videoPlayer);
        showPlayButton();
    }

    @Override
    public void onCompleted(VideoPlayer videoPlayer) {
        super.onCompleted(videoPlayer);
        // The full-screen button hides on completion and reappears in hidePlayingButton when
        // playback starts again.
        fullScreenButton.setVisibility(View.GONE);
    }

    /**
     * These cached fields, not the player itself, are what the drag, seek and progress code read.
     */
    @Override
    public void onProgress(VideoPlayer mp, int currentPosition, int duration) {
        this.currentPosition = currentPosition;
        this.duration = duration;
    }

    public void setSeekListener(ProgressListener seekListener) {
        this.seekListener = seekListener;
    }

    public interface ProgressListener {
        void onProgressChanged(int progress, int type);
    }

    private void showPlayButton() {
        paused = true;
        playButton.setVisibility(View.VISIBLE);
        int progress;
        if (duration > 0) {
            // The paused position is reported in thousandths with type 3, and only once a duration
            // is known; for example, 15000 of 60000 ms gives 250.
            progress = (int) (currentPosition * 1000L / duration);
            seekListener.onProgressChanged(progress, 3);
        }
    }

    private void hidePlayingButton() {
        paused = false;
        playButton.setVisibility(View.GONE);
        fullScreenButton.setVisibility(View.VISIBLE);
        // On start the listener gets -1 with type 3 instead of a progress value.
        seekListener.onProgressChanged(-1, 3);
    }

    private void openFullScreen() {
        // Without a host to navigate from, the click does nothing.
        if (host == null) {
            return;
        }
        VideoSource videoSource = getSource();
        // The media id comes from the VideoInfo stored on the source under the video_blog key;
        // with no such info, nothing opens.
        VideoInfo info = videoSource.getBusinessInfo("video_blog", VideoInfo.class);
        if (info != null) {
            String uri = "wbplanet://video/youtube_player?media_id=" + info.getMediaId() + "&play_mode=fullscreen";
            Router.getInstance().build(Uri.parse(uri)).navigate(host);
        }
    }

    private void onOpenFullScreenClick(View v) {
        openFullScreen();
    }

    private void seekTo(int position, int duration) {
        // The duration argument only gates the call, while the clamp uses the cached field;
        // dragProgress passes that same field in.
        if (duration <= 0) {
            return;
        }
        VideoPlayer videoPlayer = getSharedPlayer();
        if (videoPlayer != null) {
            position = Math.min(this.duration, position);
            videoPlayer.seekTo(position);
        }
    }

    public void updateProgress(int progress, boolean dragging) {
        if (duration <= 0) {
            return;
        }
        // progress is in thousandths: duration 60000 ms and progress 500 give 30000 ms, and the
        // long cast keeps the product from overflowing.
        long position = (long) duration * progress / 1000L;
        String positionText = DateUtils.formatDuration(position) + " / "
                + DateUtils.formatDuration(duration);
        timeText.setText(positionText);
        // INVISIBLE rather than GONE keeps each view's space in the layout while the other one is
        // shown.
        if (dragging) {
            timeText.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);
        } else {
            timeText.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 按比例跳转到视频的对应位置并开始播放
     *
     * @param denominator 分母
     * @param numerator   分子
     */
    public void seekByFraction(int numerator, int denominator) {
        VideoPlayer videoPlayer = getSharedPlayer();
        if (videoPlayer != null) {
            // Float division gives the fraction: 1 of 4 over 60000 ms is 15000 ms. With
            // denominator 0 it becomes infinity or NaN, which Math.round turns into
            // Integer.MAX_VALUE (then clamped to duration) or 0.
            int position = Math.round(duration * ((float) numerator / denominator));
            videoPlayer.seekTo(Math.min(duration, position));
            // Playback is started only if it was paused or the player is not yet prepared; in
            // every case the play button hides afterwards.
            if (paused || !videoPlayer.isPrepared()) {
                videoPlayer.start();
            }
            paused = false;
            playButton.setVisibility(View.GONE);
        }
    }
}
