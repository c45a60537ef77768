/*
 * Full-screen playback controls for a downloaded video: a play/pause/replay button, a seek bar,
 * and mute, share, back and speed buttons, plus a touch layer whose drags seek, change brightness
 * or change volume. Player callbacks such as onProgress store position and duration, which both
 * the seek bar and the drag gestures read. The seeking flag stops those callbacks from overwriting
 * the bar while the user scrubs. Shown controls hide themselves 3000 ms later through HideHandler,
 * and interactions that must keep them up remove that pending message first.
 */
package com.weibo.planetvideo.download.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.ui.VideoController;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.download.manager.DownloadTask;
import com.weibo.planetvideo.download.manager.VideoDownloadManager;
import com.weibo.planetvideo.download.ui.LocalFullscreenPage;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.share.ShareMenuItem;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.utils.share.ShareLauncher;
import com.weibo.planetvideo.video.playback2.BackgroundPlayManager;
import com.weibo.planetvideo.video.playback2.BrightnessHelper;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayManager;
import com.weibo.planetvideo.video.mediaplayer.controller.SpeedController;
import com.weibo.planetvideo.video.view.SpeedRadioGroup;
import com.weibo.planetvideo.video.view.VideoAdjustView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CacheController extends VideoController {

    private View seekBarLayout;
    private ImageView playButton;
    private SeekBar seekBar;
    private ImageView muteButton;
    private ImageView menuButton;
    private TextView speedButton;
    private TextView definitionButton;
    private ImageView backButton;
    private TextView leftProgressText;
    private ProgressBar bottomProgress;
    private TextView rightProgressText;
    private VideoAdjustView adjustView;
    private View shadowView;

    /**
     * Last values from onProgress, as the player reports them. Gestures and the seek bar compute
     * their targets from these, so before the first callback both are 0 and a horizontal drag
     * cannot start seeking.
     */
    private int duration;
    private int position;

    private boolean muted = false;

    /**
     * Set by pauseVideo to whether the pause was manual; while true, playVideo(false) does
     * nothing, so automatic resumes cannot undo a user's pause.
     */
    private boolean controlsLocked = false;

    /**
     * True while the user drags the seek bar or drags the touch layer in seek mode; onProgress
     * then still stores values but leaves the bars alone.
     */
    private boolean seeking;

    private Handler hideHandler = new HideHandler(this);

    /**
     * Runs hideControls for message 1. It holds the controller through a WeakReference, so a
     * queued message does not keep the controller reachable.
     */
    private static class HideHandler extends Handler {

        WeakReference<CacheController> controllerRef;

        private HideHandler(CacheController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            CacheController controller = controllerRef.get();
            if (msg.what == 1 && controller != null) {
                controller.hideControls();
            }
        }
    }

    @Override
    public View createView(Context context) {
        View view = View.inflate(context, R.layout.video_layout_cache_controller, null);
        initViews(view);
        return view;
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Reapplies the last saved playback speed when one is positive, and labels the definition
     * button with the quality of the download task matching the source.
     */
    @Override
    public void onPrepared(VideoPlayer player) {
        float speed = YoutubePlayManager.getInstance().getSeekRatio();
        if (speed > 0) {
            player.setSpeed(speed);
        }

        if (getSource() != null) {
            DownloadTask task = VideoDownloadManager.getInstance().getTask(getSource().getUniqueId());
            if (task != null) {
                definitionButton.setText(task.getQuality().simpleDisplayText);
            }
        }
    }

    @Override
    public void onStarted(VideoPlayer player) {
        playButton.setImageResource(R.drawable.video_button_pause);
        // The tag records the button state that onPlayClicked reads: 0 while playing, 1 while
        // paused, 2 once the end is reached.
        playButton.setTag(0);
    }

    @Override
    public void onPaused(VideoPlayer player) {
        playButton.setImageResource(R.drawable.video_button_play);
        playButton.setTag(1);
    }

    /**
     * The third argument is treated as the playback speed: 1.0 shows the fixed default label, any
     * other value such as 1.5 shows "1.5X". The value is saved for onPrepared to restore on the
     * next video.
     */
    @Override
    public void onSizeChanged(VideoPlayer player, float w, float speed) {
        if (speed == 1.0f) {
            speedButton.setText("倍速");
        } else {
            speedButton.setText(speed + "X");
        }
        YoutubePlayManager.getInstance().setSeekRatio(speed);
    }

    @Override
    public void onProgress(VideoPlayer player, int pos, int duration) {
        this.position = pos;
        this.duration = duration;

        // While seeking, the user's target stays on the bars instead of the player's position.
        if (!seeking) {
            updateProgress(position, this.duration);
        }

        // When the hosting StatisticsActivity is not resumed and background play is off, every
        // progress tick issues a non-manual pause, which clears controlsLocked whenever it pauses.
        if (getActivity() instanceof StatisticsActivity && !((StatisticsActivity) getActivity()).isResumed() && !BackgroundPlayManager.isEnabled()) {
            pauseVideo(false);
        }
    }

    @Override
    public void onSeekStart(VideoPlayer player, int position) {
        // The position is mapped onto the 0..1000 scale and can only raise the secondary progress;
        // for example, 30000 of 120000 gives 250.
        int bufferProgress = position * 1000 / player.getPlaybackDuration();
        if (bufferProgress > seekBar.getSecondaryProgress()) {
            seekBar.setSecondaryProgress(bufferProgress);
            bottomProgress.setSecondaryProgress(bufferProgress);
        }
    }

    /**
     * Switches the button to replay (tag 2) and keeps the controls up by removing the hide message
     * that showControls just scheduled.
     */
    @Override
    public void onBufferEnd(VideoPlayer player) {
        playButton.setImageResource(R.drawable.video_button_replay);
        playButton.setTag(2);
        showControls();
        hideHandler.removeMessages(1);
    }

    @Override
    public void onReleased(VideoPlayer player) {
        hideHandler.removeMessages(1);
    }

    /**
     * A zero or negative duration leaves the views untouched. The long cast keeps position * 1000
     * from overflowing int on long videos; for example, 30000 of 120000 gives progress 250 of
     * 1000.
     */
    private void updateProgress(int position, int duration) {
        if (duration <= 0) {
            return;
        }

        int progress = (int) ((long) position * 1000 / duration);
        seekBar.setProgress(progress);
        bottomProgress.setProgress(progress);
        leftProgressText.setText(DateUtils.formatDuration((long) position));
        rightProgressText.setText(DateUtils.formatDuration((long) duration));
    }

    private void initViews(View view) {

        view.setOnTouchListener(touchListener);

        playButton = (ImageView) view.findViewById(R.id.iv_play_video_button);
        playButton.setOnClickListener(v -> onPlayClicked(v));

        seekBarLayout = view.findViewById(R.id.seekbar_layout);
        leftProgressText = (TextView) view.findViewById(R.id.tv_progress_text_left);
        rightProgressText = (TextView) view.findViewById(R.id.tv_progress_text_right);
        seekBar = (SeekBar) view.findViewById(R.id.seekbar);

        speedButton = (TextView) view.findViewById(R.id.tv_speed_button);
        definitionButton = (TextView) view.findViewById(R.id.tv_definition);

        seekBar.setOnSeekBarChangeListener(seekListener);

        // Looked up once when the view is built; if no SpeedController is found, the speed button
        // only hides the controls.
        final SpeedController speedController = findController(SpeedController.class);
        speedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getSharedPlayer() == null) {
                    return;
                }
                hideControls();
                if (speedController != null) {
                    speedController.setSpeed(getSharedPlayer().getVolume());
                }
            }
        });

        shadowView = view.findViewById(R.id.shadow_view);
        backButton = (ImageView) view.findViewById(R.id.iv_back_btn);
        bottomProgress = (ProgressBar) view.findViewById(R.id.bottom_progressBar);
        adjustView = (VideoAdjustView) view.findViewById(R.id.touch_action_view);

        muteButton = (ImageView) view.findViewById(R.id.iv_mute_btn);
        menuButton = (ImageView) view.findViewById(R.id.iv_menu_btn);
        backButton.setOnClickListener(v -> onBackClicked(v));

        if (speedController != null) {
            speedController.setSpeedListener(speedListener);
        }

        muteButton.setOnClickListener(v -> onMuteClicked(v));
        menuButton.setOnClickListener(v -> onShareClicked(v));
    }

    /**
     * Acts on the tag set by the player callbacks: no tag or 0 pauses manually, 1 resumes
     * manually, and 2 stops playback. Every click that has a source then logs an event carrying
     * the video's media id.
     */
    private void onPlayClicked(View v) {
        if (getSource() == null) {
            return;
        }

        if (playButton.getTag() == null || (int) playButton.getTag() == 0) {
            pauseVideo(true);
        } else if ((int) playButton.getTag() == 1) {
            playVideo(true);
        } else if ((int) playButton.getTag() == 2) {
            stopPlayback();
        }

        VideoInfo blog = getSource().getBusinessInfo("video_blog", VideoInfo.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("VideoID", blog.getMediaId() + "");
        UmengUtils.onEvent(BaseApp.getApp(), "10016", map);
    }

    private static void onBackClicked(View v) {
        MainThreadBus.getInstance().post(new LocalFullscreenPage.ExitEvent());
    }

    /**
     * Toggles the shared player between full volume and silence; the icon flips even when there is
     * no player.
     */
    private void onMuteClicked(View v) {
        muted = !muted;
        muteButton.setImageResource(muted ? R.drawable.ic_sound_off : R.drawable.ic_sound_on);
        if (getSharedPlayer() != null) {
            getSharedPlayer().setVolume(muted ? 0.0f : 1.0f);
        }
    }

    /**
     * Opens the share sheet for the source's video info with an empty list of extra actions, then
     * hides the controls.
     */
    private void onShareClicked(View v) {
        if (getSource() == null) {
            return;
        }

        ArrayList<ShareMenuItem> list = new ArrayList<>();
        VideoInfo blog = getSource().getBusinessInfo("video_blog", VideoInfo.class);
        ShareLauncher.shareVideoWithActions(getContext(), blog, 0, list);
        hideControls();
    }

    /**
     * Handles drags on the whole controller view. The first move past 20 dp picks a mode that
     * stays until the finger lifts: a horizontal drag seeks, a vertical drag on the left half sets
     * brightness, and a vertical drag on the right half sets volume.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        // -1: undecided, 0: seek, 1: brightness, 2: volume
        private int mode = -1;

        private int downX = -1;
        private int downY = -1;

        // Brightness, volume and maximum volume are captured at touch down, so each move sets an
        // absolute value from the total drag distance rather than adding steps.
        private float startBrightness;
        private int startVolume;

        private int maxVolume;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    mode = -1;
                    adjustView.setVisibility(View.GONE);
                    if (getActivity() != null) {
                        startBrightness = BrightnessHelper.getScreenBrightness(getActivity());
                    }
                    startVolume = BrightnessHelper.getVolume(getContext());
                    maxVolume = BrightnessHelper.getMaxVolume(getContext());
                    // Returning false lets the view's own touch handling run for the down event as
                    // well.
                    return false;
                case MotionEvent.ACTION_MOVE:

                    // If no down was recorded, this first move starts the gesture instead of
                    // acting on it; it also hands the start brightness to YoutubePlayManager.
                    if (downX < 0 || downY < 0) {
                        downX = x;
                        downY = y;
                        mode = -1;
                        adjustView.setVisibility(View.GONE);
                        if (getActivity() != null) {
                            startBrightness = BrightnessHelper.getScreenBrightness(getActivity());
                        }
                        YoutubePlayManager.getInstance().setScaleRatio(startBrightness);
                        startVolume = BrightnessHelper.getVolume(getContext());
                        maxVolume = BrightnessHelper.getMaxVolume(getContext());
                        return false;
                    }

                    int delta = KeyboardUtils.dpToPx(20.0f);

                    if (mode == -1) {
                        // Seeking needs a known position, so before the first onProgress only
                        // brightness or volume can be chosen. A touch exactly at half width picks
                        // neither vertical mode.
                        if (Math.abs(x - downX) > delta && position > 0) {
                            seeking = true;
                            mode = 0;
                        } else if (downX < (view.getWidth() / 2) && Math.abs(downY - y) > delta) {
                            mode = 1;
                        } else if (downX > (view.getWidth() / 2) && Math.abs(downY - y) > delta) {
                            mode = 2;
                        }
                    }

                    if (mode == 0) {

                        // Each pixel of horizontal travel moves the position by 100. Starting from
                        // 30000, a 50 px drag to the right targets 35000, clamped to 0..duration.
                        // Only the preview changes here; the actual seek happens on release.
                        int diff = x - downX;
                        int targetProgress = position + diff * 100;
                        targetProgress = Math.min(duration, Math.max(0, targetProgress));
                        updateProgress(targetProgress, duration);

                        String label = DateUtils.formatDuration(targetProgress) + " / "
                                + DateUtils.formatDuration(duration);
                        adjustView.setMode(0).setLabel(label).apply();
                        // Removing the pending hide before showControls keeps the controls up
                        // during the drag, because showControls then schedules a fresh 3000 ms
                        // hide.
                        hideHandler.removeMessages(1);
                        showControls();
                    } else if (mode == 1) {

                        // Upward travel, as a fraction of half the view height, is added to the
                        // start brightness and clamped to 0.01..1. On a 1000 px view starting at
                        // 0.4, a 100 px drag up gives 0.4 + 0.2 = 0.6.
                        float brightness = Math.min(1.0f, Math.max(0.01f, (float) (downY - y) / (view.getHeight() / 2) + startBrightness));
                        YoutubePlayManager.getInstance().setScaleRatio(brightness);
                        if (getActivity() != null) {
                            BrightnessHelper.setScreenBrightness(getActivity(), brightness);
                        }

                        adjustView.setMode(1).setRatio(brightness).apply();
                    } else if (mode == 2) {
                        // The same half-height ratio scales the maximum volume. With a maximum of
                        // 15 and a start of 5, dragging up a third of half the height adds 5 to
                        // reach 10, clamped to 0..max.
                        float ratio = (float) (downY - y) / (view.getHeight() / 2);
                        int volume = Math.min(maxVolume, Math.max(0, (int) (ratio * maxVolume) + startVolume));
                        BrightnessHelper.setVolume(BaseApp.getApp(), volume);
                        adjustView.setMode(2).setRatio((float) volume / maxVolume).apply();
                    }

                    return true;
                default:
                    // A tap that never picked a mode toggles the controls and returns before the
                    // reset below; the next down event reinitialises the gesture state.
                    if (mode == -1 && event.getAction() == MotionEvent.ACTION_UP) {
                        toggleControls();
                        return false;
                    }

                    // Releasing in seek mode repeats the move's calculation with the final x,
                    // seeks there, resumes as a manual play and hides the controls.
                    if (mode == 0 && event.getAction() == MotionEvent.ACTION_UP) {
                        int diff = x - downX;
                        int targetProgress = position + diff * 100;
                        targetProgress = Math.min(duration, Math.max(0, targetProgress));
                        updateProgress(targetProgress, duration);
                        getSharedPlayer().seekTo(targetProgress);
                        playVideo(true);
                        hideControls();
                    }
                    // Any other end, such as a cancel, also lands here and ends the gesture
                    // without seeking.
                    seeking = false;
                    mode = -1;
                    adjustView.setVisibility(View.GONE);
                    downX = -1;
                    downY = -1;
                    return true;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        // Converts the 0..1000 bar back to a position, for example 250 of 120000 gives 30000. It
        // then resumes manually and sends the hide message with no delay, so the controls go away
        // at once.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (getSharedPlayer() != null) {
                getSharedPlayer().seekTo((int) ((long) seekBar.getProgress() * duration / 1000));
            }
            playVideo(true);

            adjustView.setVisibility(View.GONE);

            seeking = false;
            hideHandler.sendEmptyMessage(1);
            playButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
            // Hides the play button and stops the auto-hide while the thumb is held.
            seeking = true;
            hideHandler.removeMessages(1);
            playButton.setVisibility(View.GONE);
        }

        @Override
        public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
            // Only user drags update the labels; the setProgress calls in updateProgress also
            // reach this listener, with fromUser false.
            if (!fromUser) {
                return;
            }

            long newposition = (long) duration * progress / 1000;

            CacheController.this.updateProgress((int) newposition, duration);
            String timeStr = DateUtils.formatDuration(newposition) + " / " + DateUtils.formatDuration(duration);
            adjustView.setMode(0).setLabel(timeStr).apply();
        }
    };

    private final SpeedRadioGroup.SpeedChangeListener speedListener = new SpeedRadioGroup.SpeedChangeListener() {

        @Override
        public void onChanged(final float newSpeed) {
            setSpeed(newSpeed);
        }

    };

    /**
     * Speed changes coming from the speed controller show the controls before the new speed is
     * applied to the shared player.
     */
    private void setSpeed(float newSpeed) {
        showControls();
        if (getSharedPlayer() != null) {
            getSharedPlayer().setSpeed(newSpeed);
        }
    }

    /**
     * Each call queues a hide message for 3000 ms later. The thin bottom bar is visible only while
     * the full controls are hidden.
     */
    private void showControls() {
        seekBarLayout.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
        bottomProgress.setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);

        hideHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /** Back to the start for a new source: no progress, no pending hide, controls hidden. */
    public void reset() {
        hideHandler.removeMessages(1);
        duration = 0;
        position = 0;
        seeking = false;
        // The views exist only after createView, so before that only the fields are cleared.
        if (seekBar != null) {
            seekBar.setProgress(0);
            bottomProgress.setProgress(0);
            hideControls();
        }
    }

    public void hideControls() {
        seekBarLayout.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        bottomProgress.setVisibility(View.VISIBLE);

        backButton.setVisibility(View.GONE);
        muteButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
    }

    /**
     * Uses the shadow view's visibility as the shown state, and cancels any pending hide before
     * switching.
     */
    public void toggleControls() {
        hideHandler.removeMessages(1);
        if (shadowView.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * A non-manual call is refused while a manual pause holds controlsLocked, and also when the
     * player is muted.
     */
    public void playVideo(boolean manual) {
        if (controlsLocked && !manual) {
            return;
        }
        if (getSharedPlayer() != null && !getSharedPlayer().isPrepared()) {
            if (getSharedPlayer().isMuted() && !manual) {
                return;
            }
            getSharedPlayer().start();
        }
    }

    /**
     * Does nothing unless a prepared player exists; otherwise it pauses and records in
     * controlsLocked whether this pause was manual.
     */
    public void pauseVideo(boolean manual) {
        if (getSharedPlayer() != null && getSharedPlayer().isPrepared()) {
            getSharedPlayer().pause();
            controlsLocked = manual;
        }
    }

    public void stopVideo() {
        if (getSharedPlayer() != null) {
            getSharedPlayer().stop();
        }
    }

    public void resumeVideo() {
        if (getSharedPlayer() != null) {
            getSharedPlayer().release();
        }
    }

    @Override
    public void onSharedPlayerChanged(VideoPlayer player) {
        super.onSharedPlayerChanged(player);
        player.setVideoSize(6, 1);
    }

    @Override
    public void onError(VideoPlayer player, int arg1, int arg2, String message) {
        super.onError(player, arg1, arg2, message);
    }

}
