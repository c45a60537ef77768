/*
 * Draws and drives the overlay controls for a horizontal video player: seek bar, time labels,
 * play/pause, previous/next, full-screen, lock, back and speed controls, plus swipe gestures for
 * seek, volume and brightness. It reads playback through a MediaPlayerControl and reports user
 * actions through a ControlListener, so setMediaPlayer and setMediaControl are expected to be
 * called before the controls are used. A weak-referenced Handler runs three timed messages: a
 * progress refresh that reschedules itself, a full hide, and a collapse to the thin bottom
 * progress bar. Shared flags (seeking, screenLocked, isFullScreen, wasInteracted) coordinate the
 * touch, button and timer paths. Progress and player lifecycle callbacks are passed on to plugins
 * added with addController.
 */
package com.weibo.planet.video.mediaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.weibo.planet.framework.base.BaseApplication;
import com.weibo.planet.framework.utils.ClickUtils;
import com.weibo.planet.framework.utils.DensityUtils;
import com.weibo.planet.framework.utils.LogUtils;
import com.weibo.planet.framework.utils.ScreenUtils;
import com.weibo.planet.framework.utils.TimeFormatUtils;
import com.weibo.planet.system.MainTabActivity;
import com.weibo.planet.system.PlanetApplication;
import com.weibo.planet.video.statistics.PlayStatistics;
import com.weibo.planet.video.util.VideoPlayManager;
import com.weibo.planet.video.util.VolumeUtils;
import com.weibo.planet.video.view.NewBrightnessVolumeControlView;
import com.weibo.planet.video.view.SpeedDialog;
import com.weibo.planet.video.view.SpeedRadioGroup;
import com.weibo.planetvideo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;

/**
 * 横向视频的控制View
 */
public class MediaControllerView extends FrameLayout implements ControllerPlugin {
    /**
     * Flipped by the screen button, cleared by exitFullScreen and ActionClickListener; decides
     * whether vertical swipes act, whether the back button shows, and whether speed uses the
     * dialog or the inline group.
     */
    private boolean isFullScreen = false;
    /**
     * Called on every move of a horizontal seek swipe; the swipe path calls it without a null
     * check, so it should be set through setDisListener first.
     */
    private OnDisplayUpdateListener displayListener;
    @SuppressLint("HandlerLeak")
    private Handler handler = new ControllerHandler(this);
    private Context context;
    private SeekBar seekBar;                                    //播放进度条控制
    /**
     * Copied from the player on each refreshProgress, so it stays 0 until the first refresh; seek
     * bar and swipe math divide or clamp by it.
     */
    private long duration;                                      //视频总时长，ms
    /**
     * Set by play, pause and both show methods; exitFullScreen only re-shows and schedules a hide
     * of the controls while this is still false.
     */
    private boolean wasInteracted;
    /**
     * True while the user drags the seek bar or swipes horizontally; while set, refreshProgress
     * returns 0 without touching the UI and the progress chain stops rescheduling.
     */
    private boolean seeking;
    /**
     * While true, the play/pause, screen and back buttons, taps and touch gestures are ignored;
     * only the lock button can clear it, besides leaving full screen.
     */
    private boolean screenLocked = false;

    private ControlListener controlListener;                 //自定义的媒体控制接口
    private MediaPlayerControl mediaPlayer;                 //媒体播放器控制接口

    private ActionClickListener backClickListener;

    private View seekBarContainer;
    private View shadowView;
    private NewBrightnessVolumeControlView touchActionView;
    private ImageView screenButton;                     //全屏按钮
    private ImageView lockButton;                       //锁屏按钮
    private ImageView backButton;                       //返回按钮
    private ImageView playPauseButton;                  //视频播放暂停按钮
    private ProgressBar bottomProgressBar;
    private View playButtonGroup;                       //播放按钮组
    private ImageView nextButton;                       //下一个视频按钮
    private ImageView ivPlayPreBtn;
    private TextView leftTimeText;                      //左侧播放时间
    private TextView rightTimeText;                     //右侧播放时间

    private boolean instantSeeking = false;             //seek时是否可以实时响应
    private int touchMode = -1; //0 is seek, 2 is volume, 3 is brightness
    private PlayState playState;

    private TextView speedText;
    private SpeedRadioGroup speedGroup;

    private AudioManager audioManager;

    private boolean landOnly;
    private boolean backAlways;
    private boolean tapDisabled;
    /**
     * Receives the progress and lifecycle callbacks of this view in insertion order; addController
     * never adds null.
     */
    private List<ControllerPlugin> controllers = new ArrayList<>();

    public MediaControllerView(Context context) {
        super(context);
        initialize(context);
        // touchSlop is set by both constructors.
        touchSlop = DensityUtils.dp2px(20.0F);
    }

    public MediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
        touchSlop = DensityUtils.dp2px(20.0F);
    }

    public ImageView getIvPlayPreBtn() {
        return ivPlayPreBtn;
    }

    public void setIvPlayPreBtn(ImageView ivPlayPreBtn) {
        this.ivPlayPreBtn = ivPlayPreBtn;
    }

    /**
     * Landscape-only mode hides the full-screen button; the back button is hidden unless
     * backAlways or full screen applies, and is forced visible again when isOnly is true.
     */
    public void setOnlyLand(boolean isOnly, boolean backAlways) {
        this.landOnly = isOnly;
        this.backAlways = backAlways;
        if (screenButton != null) {
            screenButton.setVisibility(landOnly ? View.GONE : View.VISIBLE);
        }
        if (backButton != null && !backAlways && !isFullScreen) {
            backButton.setVisibility(View.GONE);
        }
        if (isOnly) {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化MediaController
     */
    private void initialize(Context context) {
        this.context = context;
        // Used to mute and unmute the music stream around instant seeking.
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        inflate(context, R.layout.video_detail_overlay_layout, this);
        bindViews(this);
    }

    private void bindViews(View view) {
        seekBar = (SeekBar) view.findViewById(R.id.mediacontroller_seekbar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            // Progress is kept in per-mille, so 500 always means the middle of the video whatever
            // its length.
            seekBar.setMax(1000);
        }
        touchActionView = (NewBrightnessVolumeControlView) view.findViewById(R.id.video_touch_action_view);
        seekBarContainer = view.findViewById(R.id.seekBar);
        shadowView = view.findViewById(R.id.shadow_view);
        // Controls start collapsed; only the bottom progress bar is shown until the user taps.
        seekBarContainer.setVisibility(GONE);
        backClickListener = new ActionClickListener(false);
        screenButton = (ImageView) view.findViewById(R.id.screen_btn);
        speedText = (TextView) view.findViewById(R.id.speed);
        speedGroup = (SpeedRadioGroup) view.findViewById(R.id.speed_slelect_radiogroup);
        speedGroup.setSpeedListener(speedChangeListener);

        leftTimeText = (TextView) view.findViewById(R.id.video_progress_text_left);
        rightTimeText = (TextView) view.findViewById(R.id.video_progress_text_right);

        backButton = (ImageView) view.findViewById(R.id.video_back_btn);
        lockButton = (ImageView) view.findViewById(R.id.fullscreen_lock);
        // Locking hides the controls and swaps the icon; unlocking restores them.
        lockButton.setOnClickListener(v -> {
            screenLocked = !screenLocked;
            if (screenLocked) {
                lockButton.setImageResource(R.drawable.ic_screen_unlock);
                hideControls();
            } else {
                lockButton.setImageResource(R.drawable.ic_screen_lock);
                showControls();
            }
        });
        // Outside full screen the choice opens as a dialog on the main tab activity; in full
        // screen the inline radio group is shown instead, preset to the current speed.
        speedText.setOnClickListener(view1 -> {
            hideControls();
            if (!isFullScreen) {
                SpeedDialog dialog = new SpeedDialog(MainTabActivity.instance);
                dialog.show(speedChangeListener, mediaPlayer.getSpeed());
            } else {
                speedGroup.setVisibility(VISIBLE);
                speedGroup.setSpeed(mediaPlayer.getSpeed());
            }

        });

        // Does nothing without a controlListener, so isFullScreen and the host's layout cannot
        // drift apart.
        screenButton.setOnClickListener(v -> {
            if (screenLocked) {
                return;
            }
            if (controlListener != null) {
                isFullScreen = !isFullScreen;
                screenButton.setImageDrawable(getResources().getDrawable(isFullScreen ? R.drawable.video_button_vertical_screen : R.drawable.video_button_full_screen, null));
                controlListener.onFullScreenChanged(isFullScreen);
                if (isFullScreen) {
                    backButton.setVisibility(View.VISIBLE);
                    bottomProgressBar.setVisibility(View.GONE);
                    lockButton.setVisibility(View.VISIBLE);
                    backButton.setImageDrawable(getResources().getDrawable(R.drawable.common_button_back_white, null));
                } else {
                    // Leaving full screen always drops the lock, because the lock button is hidden
                    // in this mode.
                    screenLocked = false;
                    bottomProgressBar.setVisibility(View.VISIBLE);
                    lockButton.setVisibility(View.GONE);
                    backButton.setImageDrawable(getResources().getDrawable(R.drawable.commom_button_back_down, null));

                }
            }
        });
        backButton.setOnClickListener(v -> {
            if (screenLocked) {
                return;
            }
            if (controlListener != null) {
                controlListener.onBackClick();
            }
        });

        bottomProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        bottomProgressBar.setAlpha(0.8f);
        playPauseButton = (ImageView) view.findViewById(R.id.iv_play_video_controller);
        playButtonGroup = view.findViewById(R.id.playbtn_group);
        nextButton = (ImageView) view.findViewById(R.id.iv_play_next_controller);
        ivPlayPreBtn = (ImageView) view.findViewById(R.id.iv_play_pre_controller);

        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(v -> {
                if (screenLocked) {
                    return;
                }
                String status;
                // The tag records the last state this button set: 0 after play, 1 after pause; a
                // null tag (never pressed) is treated as playing, so the first press pauses.
                if (playPauseButton.getTag() != null && ((Integer) playPauseButton.getTag()) != 0) {
                    status = "0";
                    play();
                } else {
                    status = "1";
                    pause();
                }
                // Reports the press as an analytics event, with status "0" for a resume and "1"
                // for a pause.
                HashMap<String, String> attr = new HashMap<>();
                attr.put("status", status);
                MobclickAgent.onEvent(PlanetApplication.getContext(),"005", attr);
            });

            playButtonGroup.setVisibility(GONE);
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(v -> {
                if (controlListener != null) {
                    controlListener.onNextClick();
                }
            });
        }
        if (ivPlayPreBtn != null) {
            ivPlayPreBtn.setOnClickListener(v -> {
                if (controlListener != null) {
                    controlListener.onPreviousClick();
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Hides the whole overlay when the view is narrower than the screen by more than 40 px,
        // e.g. a 1000 px wide view on a 1080 px screen becomes invisible while 1060 px stays
        // visible.
        if (w < ScreenUtils.getScreenWidth(getContext()) - 40) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Cancels pending hide and collapse timers, then starts the player only if it is stopped,
     * notifying the listener before and after; controlListener must be set on that path. The
     * collapse to the bottom bar is rescheduled for 3 s later.
     */
    private void play() {
        if (mediaPlayer == null) {
            return;
        }
        wasInteracted = true;
        // 3 is HIDE_PROGRESS_ONLY and 1 is HIDE_CONTROLS.
        handler.removeMessages(3);
        handler.removeMessages(1);
        if (!mediaPlayer.isPlaying()) {

            controlListener.onPlayRequested();
            mediaPlayer.start();
            controlListener.onPlayStateChanged(false, false);
            handler.sendEmptyMessageDelayed(3, 3000);
            playPauseButton.setImageResource(R.drawable.video_button_pause);
            playPauseButton.setTag(0);
        }
    }

    /**
     * Mirrors play: cancels the timers and pauses only a playing player, but schedules no
     * collapse, so a paused video keeps its controls up.
     */
    private void pause() {
        if (mediaPlayer == null) {
            return;
        }
        wasInteracted = true;
        handler.removeMessages(3);
        handler.removeMessages(1);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            controlListener.onPlayStateChanged(true, false);
            playPauseButton.setImageResource(R.drawable.video_icon_play);
            playPauseButton.setTag(1);
        }
    }

    /**
     * Drives seeking from the seek bar; when instantSeeking is on the player follows the thumb
     * while the music stream is muted, otherwise one seek is sent on release.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            seeking = true;
            // Stops the progress chain so it does not move the thumb under the finger, and cancels
            // the pending collapse.
            handler.removeMessages(2);
            handler.removeMessages(3);
            if (instantSeeking) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                return;
            }
            // Maps the 0..1000 thumb value onto the video, e.g. progress 250 of a 120000 ms video
            // gives 30000 ms.
            long newposition = (duration * progress) / 1000L;
            String time = TimeFormatUtils.formatTime(newposition);
            if (instantSeeking) {
                mediaPlayer.seekTo(newposition);
            }
            leftTimeText.setText(time);
            rightTimeText.setText(TimeFormatUtils.formatTime(duration));
            touchActionView.showQuickInfo(true, time, TimeFormatUtils.formatTime(duration), (float) newposition / duration);
            hidePlayButtons();
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Without instant seeking this is the only seek of the drag.
            if (!instantSeeking) {
                mediaPlayer.seekTo((duration * bar.getProgress()) / 1000L);
            }
            if (mediaPlayer.isSeekable()) {
                play();
            }
            PlayStatistics.recordSeek();

            // Unmuted on every release, even when instant seeking did not mute.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            seeking = false;
            // The progress chain is restarted at once and the collapse to the bottom bar is
            // scheduled 3.6 s later.
            handler.sendEmptyMessageDelayed(3, 3600);
            handler.sendEmptyMessage(2);
            touchActionView.hideAll();
            play();
            hideControls();
        }
    };

    /**
     * Collapsed state used by the HIDE_PROGRESS_ONLY timer: every control is hidden and only the
     * thin bottom progress bar stays.
     */
    private void showProgressOnly() {
        seekBarContainer.setVisibility(GONE);
        playButtonGroup.setVisibility(GONE);
        shadowView.setVisibility(GONE);
        leftTimeText.setVisibility(GONE);
        rightTimeText.setVisibility(GONE);
        bottomProgressBar.setVisibility(VISIBLE);
        backButton.setVisibility(GONE);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.mediaPlayer = player;
    }

    public void setInstantSeeking(boolean seekWhenDragging) {
        this.instantSeeking = seekWhenDragging;
    }

    /**
     * Starts the progress chain; each run reschedules itself until seeking or release stops it.
     */
    public void startProgressUpdate() {
        handler.sendEmptyMessage(MediaControllerView.PROGRESS_UPDATE);
    }

    private static final int HIDE_CONTROLS = 1;
    private static final int PROGRESS_UPDATE = 2;
    private static final int HIDE_PROGRESS_ONLY = 3;

    /**
     * Passes progress to each plugin in order, stopping at the first null entry.
     */
    @Override
    public void onProgressUpdate(int current, int duration) {
        for (ControllerPlugin plugin : controllers) {
            if (plugin == null) {
                return;
            }
            plugin.onProgressUpdate(current, duration);
        }

    }

    @Override
    public void onStart(AbstractMediaPlayer mediaPlayer) {
        for (ControllerPlugin plugin : controllers) {
            if (plugin == null) {
                return;
            }
            plugin.onStart(mediaPlayer);
        }

    }

    @Override
    public void onStop(AbstractMediaPlayer mediaPlayer) {
        for (ControllerPlugin plugin : controllers) {
            if (plugin == null) {
                return;
            }
            plugin.onStop(mediaPlayer);
        }

    }

    @Override
    public void onSpeedChanged(AbstractMediaPlayer mediaPlayer, float speed) {
        for (ControllerPlugin plugin : controllers) {
            if (plugin == null) {
                return;
            }
            plugin.onSpeedChanged(mediaPlayer, speed);
        }

    }

    /**
     * A tap toggles the controls unless the screen is locked or taps are disabled.
     */
    public void onTap() {
        if (screenLocked) {
            return;
        }
        if (tapDisabled) {
            return;
        }
        toggleControlVisibility();
    }


    /**
     * Holds the view weakly, so messages still queued do not keep a detached view alive; a
     * collected view makes each message a no-op.
     */
    private static class ControllerHandler extends Handler {
        WeakReference<MediaControllerView> viewRef;

        public ControllerHandler(MediaControllerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaControllerView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case HIDE_CONTROLS:
                    view.hideControls();
                    break;
                case PROGRESS_UPDATE:
                    long pos = view.refreshProgress();
                    if (!view.seeking) {
                        // Aligns the next refresh to the next whole second of playback, e.g. at
                        // 12345 ms it waits 1000 - 345 = 655 ms; while seeking the chain ends here
                        // and must be restarted by a fresh PROGRESS_UPDATE.
                        sendMessageDelayed(obtainMessage(MediaControllerView.PROGRESS_UPDATE), 1000 - (pos % 1000));
                    }
                    break;
                case HIDE_PROGRESS_ONLY:
                    view.showProgressOnly();
                    break;
                default:
            }
        }
    }

    /**
     * Reads position and duration from the player, clamps position into 0..duration, updates both
     * bars and labels, stores duration, notifies plugins and the listener, and returns the
     * position used to time the next refresh.
     */
    private long refreshProgress() {
        if (mediaPlayer == null || seeking) {
            return 0;
        }

        long position = mediaPlayer.getCurrentPosition();
        long duration = mediaPlayer.getDuration();

        if (position < 0) {
            position = 0;
        } else if (position > duration) {
            position = duration;
        }

        if (seekBar != null) {
            // Skipped for a zero or unknown duration to avoid dividing by zero; e.g. 45000 of
            // 90000 ms sets progress 500.
            if (duration > 0) {
                long pos = 1000L * position / duration;
                this.seekBar.setProgress((int) pos);
                this.bottomProgressBar.setProgress((int) pos);
            }
            int percent = mediaPlayer.getBufferPercentage();
            // Buffer percent is scaled to the 0..1000 range, e.g. 40 % becomes 400.
            seekBar.setSecondaryProgress(percent * 10);
            this.bottomProgressBar.setSecondaryProgress(percent * 10);
        }

        this.duration = duration;

        onProgressUpdate((int) position, (int) duration);
        leftTimeText.setText(TimeFormatUtils.formatTime(position));
        rightTimeText.setText(TimeFormatUtils.formatTime(duration));

        if (controlListener != null) {
            controlListener.onProgress(position, this.duration);
        }

        return position;
    }

    /**
     * Pauses a playing video; a completed video goes through triggerAction instead; a paused,
     * unfinished video is left alone.
     */
    public void togglePlayPause() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            pause();
        } else if (mediaPlayer.isCompleted()) {
            triggerAction();
        }
    }

    public void resumePlay() {
        if (mediaPlayer == null) {
            return;
        }
        if (!mediaPlayer.isPlaying()) {
            play();
        }
    }

    /**
     * Reuses the close listener with its flag set to true, so the host gets onCloseClick(true) and
     * all pending timers are dropped.
     */
    public void triggerAction() {
        if (mediaPlayer != null) {
            backClickListener.setFlag(true);
            backClickListener.onClick(null);
        }
    }

    /**
     * Always resets the screen icon and drops the lock; the listener is only told, and true only
     * returned, when a player is set and the view was in full screen.
     */
    public boolean exitFullScreen() {
        screenButton.setImageDrawable(getResources().getDrawable(R.drawable.video_button_full_screen, null));
        screenLocked = false;
        lockButton.setImageResource(R.drawable.ic_screen_lock);
        lockButton.setVisibility(View.GONE);
        if (mediaPlayer != null && isFullScreen) {
            if (controlListener != null) {
                controlListener.onFullScreenChanged(false);
            }
            isFullScreen = false;
            bottomProgressBar.setVisibility(View.VISIBLE);
            if (backAlways) {
                backButton.setVisibility(View.VISIBLE);
            }
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.commom_button_back_down, null));
            // If the user never touched the controls, the seek bar container is made opaque and a
            // full hide is scheduled 3 s later.
            if (!wasInteracted) {
                setSeekBarAndCloseAlpha(1);
                handler.removeMessages(HIDE_CONTROLS);
                handler.sendMessageDelayed(handler.obtainMessage(HIDE_CONTROLS), 3000);
            }
            return true;
        }
        return false;
    }

    /**
     * Registers the plugin for callbacks even when it supplies no view; a returned view goes into
     * the controllers container, with the plugin's layout params when it gives any.
     */
    public MediaControllerView addController(ControllerPlugin controller) {
        if (controller == null) {
            return this;
        }
        controllers.add(controller);
        FrameLayout controllerContainer = (FrameLayout) this.findViewById(R.id.vg_video_controllers);
        View view = controller.getView(getContext());
        if (view == null) {
            return this;
        }
        LayoutParams params = controller.getLayoutParams(getContext());
        if (params == null) {
            controllerContainer.addView(view);
        } else {
            controllerContainer.addView(view, params);
        }
        return this;
    }

    /**
     * Returns null so this view supplies no extra view of its own through the plugin interface.
     */
    @Override
    public View getView(Context context) {
        return null;
    }

    @Override
    public FrameLayout.LayoutParams getLayoutParams(Context context) {
        return null;
    }

    private void setSeekBarAndCloseAlpha(float alpha) {
        seekBarContainer.setAlpha(alpha);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }


    public void setMediaControl(ControlListener control) {
        controlListener = control;
    }

    /**
     * Drops every queued message, which also ends the progress chain; call it when the player goes
     * away.
     */
    public void release() {
        LogUtils.debug("MediaController", "release");
        handler.removeCallbacksAndMessages(null);
    }

    public PlayState getPlayState() {
        return playState;
    }

    public void setPausePlay(PlayState playState) {
        this.playState = playState;
    }

    /**
     * Gesture state captured on ACTION_DOWN and read on the following moves and on release.
     */
    private int touchDownX;
    private int touchStartY;
    private float startBrightness;
    private int startVolume;
    private int maxVolume;
    private int touchSlop;
    /**
     * Must be above 0 for a horizontal swipe to seek; it is refreshed on each press and reset to
     * -1 when a gesture ends.
     */
    private long seekStartPosition = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        // While locked, touches go to the default handling and no gesture is recognised.
        if (screenLocked) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = eventX;
                touchStartY = eventY;
                touchActionView.hideAll();
                // A negative window brightness means no override is set, so the starting point is
                // taken as 0.
                startBrightness = ClickUtils.getCurrentActivity().getWindow().getAttributes().screenBrightness;
                if (startBrightness < 0) {
                    startBrightness = 0;
                }
                startVolume = VolumeUtils.getVolume(getContext());
                maxVolume = VolumeUtils.getMaxVolume(getContext());
                if (mediaPlayer != null) {
                    seekStartPosition = mediaPlayer.getCurrentPosition();
                }
                // Returning true on the press is what makes the following move and up events
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The gesture type is chosen once per touch and then kept: a horizontal move past
                // the slop seeks, otherwise a vertical move on the left half adjusts volume and on
                // the right half brightness.
                if (touchMode == -1) {
                    if ((eventX - touchDownX > touchSlop || touchDownX - eventX > touchSlop) && seekStartPosition > 0) {//video playing
                        seeking = true;
                        touchMode = 0;
                    } else if (touchDownX < getWidth() / 2 && Math.abs(touchStartY - eventY) > touchSlop) {
                        // Outside full screen vertical swipes are refused so the touch can go
                        // elsewhere.
                        if (!isFullScreen)
                            return false;
                        touchMode = 2;
                        touchActionView.updateVolumeOrBrightness(0, 50, 100);
                    } else if (touchDownX > getWidth() / 2 && Math.abs(touchStartY - eventY) > touchSlop) {
                        if (!isFullScreen)
                            return false;
                        touchMode = 3;
                    }
                }
                if (touchMode == 0) {// seek slide
                    float delX = eventX - touchDownX;
                    // Position moves by 100 ms per pixel from where the press began, e.g. a 30 px
                    // drag right from 10000 ms previews 13000 ms; only the UI is updated until
                    // release.
                    long newPosition = (long) ((long) seekStartPosition + FINESSE_VALUE * delX);

                    newPosition = Math.min(duration, Math.max(0, newPosition));
                    if (duration > 0) {
                        long pos = 1000L * newPosition / duration;
                        this.seekBar.setProgress((int) pos);
                        this.bottomProgressBar.setProgress((int) pos);
                    }
                    int percent = mediaPlayer.getBufferPercentage();
                    seekBar.setSecondaryProgress(percent * 10);
                    this.bottomProgressBar.setSecondaryProgress(percent * 10);

                    String time = TimeFormatUtils.formatTime(newPosition);
                    leftTimeText.setText(time);
                    rightTimeText.setText(TimeFormatUtils.formatTime(duration));
                    touchActionView.showQuickInfo(delX > 0, time, TimeFormatUtils.formatTime(duration), (float) newPosition / duration);
                    displayListener.onDisplayUpdate();
                    showControlsLite();
                    hidePlayButtons();
                } else if (touchMode == 2) {// volume slide
                    // Dragging up half the view height adds the full volume range, e.g. height
                    // 800, a 100 px drag up and a maximum of 15 gives 100 / 400 * 15 = 3.75, cut
                    // to 3, added to the starting volume, then clamped to 0..max.
                    int volume = (int) ((float) (touchStartY - eventY) / (getHeight() / 2) * maxVolume) + startVolume;
                    volume = Math.min(volume, maxVolume);
                    volume = Math.max(0, volume);
                    VolumeUtils.setVolume(getContext(), volume);
                    touchActionView.updateVolumeOrBrightness(0, volume * 100 / maxVolume, 100);
                } else if (touchMode == 3) {// brightness slide
                    // Half the view height spans the full brightness range, e.g. 200 px up on an
                    // 800 px view adds 0.5; the result is clamped to 0.1..1 and also saved on
                    // BaseApplication.
                    float brightness = (float) (touchStartY - eventY) / (getHeight() / 2) + startBrightness;
                    brightness = Math.min(1f, brightness);
                    brightness = Math.max(0.1f, brightness);
                    WindowManager.LayoutParams lpa = ClickUtils.getCurrentActivity().getWindow().getAttributes();
                    lpa.screenBrightness = brightness;
                    BaseApplication.screenBrightness = brightness;
                    ClickUtils.getCurrentActivity().getWindow().setAttributes(lpa);
                    touchActionView.updateVolumeOrBrightness(1, (int) (brightness * 100), 100);
                }
                return true;
            case MotionEvent.ACTION_UP:
            default:
                // A release without any recognised gesture counts as a tap and toggles the
                // controls.
                if (touchMode == -1 && event.getAction() == MotionEvent.ACTION_UP) {
                    toggleControlVisibility();
                    return false;
                }
                if (touchMode == 0 && event.getAction() == MotionEvent.ACTION_UP) {
                    float delX = eventX - touchDownX;
                    // The committed seek uses the same scale as the preview, 100 ms per pixel,
                    // clamped to 0..duration.
                    long newPosition = (long) ((long) seekStartPosition + FINESSE_VALUE * delX);
                    newPosition = Math.min(duration, Math.max(0, newPosition));
                    mediaPlayer.seekTo(newPosition);
                    touchActionView.hideAll();
                    seeking = false;
                    // A short delay before restarting the progress chain after the seek just sent.
                    handler.sendEmptyMessageDelayed(PROGRESS_UPDATE, 10);
                    play();
                    hideControls();
                }
                // A seek swipe ended by something other than an up event (e.g. cancel) commits no
                // seek and just restarts progress updates.
                if (touchMode == 0 && event.getAction() != MotionEvent.ACTION_UP) {
                    handler.sendEmptyMessage(PROGRESS_UPDATE);
                }
                seekStartPosition = -1;
                seeking = false;
                touchMode = -1;
                touchActionView.clearOverlays();
                return true;
        }
    }

    //寻找的调节系数
    private static final float FINESSE_VALUE = 100F;

    /**
     * Cancels the pending collapse first, then decides by whether the seek bar container is
     * currently shown.
     */
    private void toggleControlVisibility() {
        handler.removeMessages(HIDE_PROGRESS_ONLY);
        if (seekBarContainer.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    public void setTitle(String title) {
    }

    /**
     * Shows the full control set and schedules the collapse to the bottom bar after 3 s; the back
     * button shows when backAlways, full screen or landscape-only applies, and the speed group is
     * closed.
     */
    public void showControls() {
        if (VideoPlayManager.getInstance().isControlsVisible()) {
            setVisibility(VISIBLE);
        }
        wasInteracted = true;
        seekBarContainer.setVisibility(VISIBLE);
        playButtonGroup.setVisibility(VISIBLE);
        shadowView.setVisibility(VISIBLE);
        bottomProgressBar.setVisibility(GONE);
        if (backAlways) {
            backButton.setVisibility(View.VISIBLE);
        }
        if (isFullScreen) {
            backButton.setVisibility(View.VISIBLE);
        }
        if (landOnly) {
            backButton.setVisibility(View.VISIBLE);
        }
        leftTimeText.setVisibility(VISIBLE);
        rightTimeText.setVisibility(VISIBLE);

        handler.sendEmptyMessageDelayed(HIDE_PROGRESS_ONLY, 3000);
        speedGroup.setVisibility(GONE);

    }

    /**
     * Same display as showControls but without the collapse timer, used while a swipe-seek keeps
     * updating.
     */
    public void showControlsLite() {
        if (VideoPlayManager.getInstance().isControlsVisible()) {
            setVisibility(VISIBLE);
        }
        wasInteracted = true;
        seekBarContainer.setVisibility(VISIBLE);
        playButtonGroup.setVisibility(VISIBLE);
        shadowView.setVisibility(VISIBLE);
        bottomProgressBar.setVisibility(GONE);
        if (backAlways) {
            backButton.setVisibility(View.VISIBLE);
        }
        if (isFullScreen) {
            backButton.setVisibility(View.VISIBLE);
        }
        if (landOnly) {
            backButton.setVisibility(View.VISIBLE);
        }
        leftTimeText.setVisibility(VISIBLE);
        rightTimeText.setVisibility(VISIBLE);
        speedGroup.setVisibility(GONE);

    }

    public void hideControls() {
        seekBarContainer.setVisibility(GONE);
        playButtonGroup.setVisibility(GONE);
        shadowView.setVisibility(GONE);
        bottomProgressBar.setVisibility(View.VISIBLE);
        leftTimeText.setVisibility(GONE);
        rightTimeText.setVisibility(GONE);
        backButton.setVisibility(GONE);
    }

    public void hidePlayButtons() {
        playButtonGroup.setVisibility(GONE);
    }

    public void setDisListener(OnDisplayUpdateListener displayListener) {
        this.displayListener = displayListener;
    }

    public interface OnDisplayUpdateListener {
        void onDisplayUpdate();
    }

    /**
     * Positions and durations are in milliseconds; buffer is a percentage from 0 to 100.
     */
    public interface MediaPlayerControl {

        void start();

        void setSpeed(float speed);

        void seekTo(long position);

        void pause();

        int getDuration();

        int getCurrentPosition();

        boolean isPlaying();

        int getBufferPercentage();

        boolean isCompleted();

        boolean isSeekable();

        float getSpeed();
    }

    public interface ControlListener {

        void onBackClick();

        void onProgress(long current, long total);

        void onFullScreenChanged(boolean isFullScreen);

        /**
         * 播放状态变化
         *
         * @param isPause  是否暂停
         */
        void onPlayStateChanged(boolean isPause, boolean isManual);

        void onNextClick();

        /**
         * isManual is false from the default close listener and true when triggerAction fires it.
         */
        void onCloseClick(boolean isManual);

        void onPreviousClick();

        void onPlayRequested();
    }


    public interface LockListener {
        void onLockChanged(boolean isLocked);
    }

    //播放的状态
    enum PlayState {
        PLAY,
        PAUSE
    }


    /**
     * Forwards a close request with the stored flag and clears all pending timers, then leaves
     * full-screen state whether or not a listener is set.
     */
    class ActionClickListener implements OnClickListener {

        boolean flag;

        public ActionClickListener(boolean flag) {
            this.flag = flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        @Override
        public void onClick(View v) {
            if (controlListener != null) {
                controlListener.onCloseClick(flag);
                handler.removeCallbacksAndMessages(null);
            }
            isFullScreen = false;
        }
    }

    /**
     * Applies the chosen speed to the player and labels it, e.g. 1.5 shows "1.5X"; showControls is
     * called first, which also closes the inline speed group.
     */
    private SpeedRadioGroup.OnSpeedChangeListener speedChangeListener = new SpeedRadioGroup.OnSpeedChangeListener() {
        @Override
        public void onSpeedChanged(float speed) {
            showControls();
            mediaPlayer.setSpeed(speed);
            speedText.setText(speed + "X");
        }
    };

}
