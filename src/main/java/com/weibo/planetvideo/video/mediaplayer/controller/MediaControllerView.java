/*
 * Draws the playback controls over a VideoPlayerView and turns touches, seek-bar drags and button
 * clicks into calls on the shared player. attach() registers the controller on the MainThreadBus
 * and installs the touch listener on the container; detach() unregisters it. Player callbacks
 * (onProgress, onStarted, onPaused, onCompleted) fill the shared fields currentPosition, duration
 * and the play button's tag, which the gestures, the seek bar and the click handlers then read.
 * showControls() and hideControls() switch the control layout, and a MESSAGE_HIDE_PROGRESS message
 * posted to the weak handler with a three-second delay hides it again. The fullScreen and locked
 * flags are read almost everywhere and change only through enterFullScreen, exitFullScreenMode,
 * setFullScreenMode, onLockClick and the bus events.
 */
package com.weibo.planetvideo.video.mediaplayer.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.view.VideoPlayerView;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.danmaku.DanmakuUtils;
import com.weibo.planetvideo.danmaku.controller.DanmakuReportPanel;
import com.weibo.planetvideo.danmaku.controller.DanmakuVideoController;
import com.weibo.planetvideo.download.DownloadHelper;
import com.weibo.planetvideo.download.controller.CacheQualityController;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.sina.weibo.screencast.ScreenCastManager;
import com.weibo.planetvideo.framework.abtest.ABModeHolder;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.BaseLayoutActivity;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.share.ShareMenuItem;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.DisplayUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.MediaApi;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.interaction.comment.DanmakuComposerDialog;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.utils.SpamReportHelper;
import com.weibo.planetvideo.utils.share.ShareLauncher;
import com.weibo.planetvideo.utils.share.action.AbstractShareAction;
import com.weibo.planetvideo.utils.share.content.VideoShareContent;
import com.weibo.planetvideo.video.definition.DefinitionStateView;
import com.weibo.planetvideo.video.definition.DefinitionSwitchController;
import com.weibo.planetvideo.video.definition.DefinitionSwitherBaseView;
import com.weibo.planetvideo.video.definition.QualityItem;
import com.weibo.planetvideo.video.definition.VideoAutoQualityTipView;
import com.weibo.planetvideo.video.event.DelayedAction;
import com.weibo.planetvideo.video.playback2.BackgroundPlayManager;
import com.weibo.planetvideo.video.playback2.BrightnessHelper;
import com.weibo.planetvideo.video.playback2.PlaybackUtils;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayManager;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayerView;
import com.weibo.planetvideo.video.mediaplayer.speed.SpeedDialog;
import com.weibo.planetvideo.video.model.AutoNextState;
import com.weibo.planetvideo.video.screencast.ScreenCastConnectInfoController;
import com.weibo.planetvideo.video.screencast.ScreenCastDialogController;
import com.weibo.planetvideo.video.view.SpeedRadioGroup;
import com.weibo.planetvideo.video.view.VideoAdjustView;
import com.weibo.planetvideo.video.view.VideoReportView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the player library's VideoController, from which it takes findController,
 * getSharedPlayer, getSource, showView, hideView, isViewAttached, stopPlayback and the view and
 * textureView fields used below.
 */
public class MediaControllerView extends com.sina.weibo.player.ui.VideoController {
    /**
     * Picks the full-screen or windowed behaviour in gestures, clicks and layout. enterFullScreen,
     * exitFullScreenMode and setFullScreenMode set it, and it can also be written directly because
     * it is public.
     */
    public boolean fullScreen = false;
    /**
     * While true, the touch listener ignores every event, togglePlayback does nothing, a single
     * tap only flashes the lock icon, and hasBlockingPanel reports a block. Entering or leaving
     * full screen sets it back to false.
     */
    private boolean locked = false;
    private ImageView lockButton;
    /**
     * When false, hideControls() keeps the lock icon visible and hides it through hideLockRunnable
     * three seconds later. Locking sets it to false, and every showControls() sets it back to
     * true.
     */
    public boolean lockIconAutoHide = true;
    private View playbackGroup;
    private ImageView prevButton;
    private ImageView playButton;
    private ImageView nextButton;
    private View seekbarLayout;
    private TextView progressLeftText;
    private TextView progressRightText;
    private SeekBar seekBar;
    private ProgressBar bottomProgress;
    private TextView speedButton;
    private TextView innerSpeedButton;
    private ImageView fullscreenButton;
    private ImageView innerFullscreenButton;
    private VideoAutoQualityTipView autoQualityTip;
    private VideoAdjustView adjustView;
    private View shadowView;
    private ImageView backButton;
    private ImageView moreButton;
    private VideoReportView reportPanel;
    private ImageView mTvButton;
    private View definitionLayout;
    private TextView definitionText;

    private PressStateListener pressStateListener;

    private LockStateListener lockListener;

    private StatisticsContext statisticsContext;

    private static final int MESSAGE_HIDE_PROGRESS = 1;

    /**
     * Last values reported by onProgress, in the milliseconds passed to DateUtils.formatDuration.
     * The drag-seek gesture and the seek bar compute their target positions from these.
     */
    private int currentPosition, duration;
    /**
     * True while a seek-bar drag or a horizontal drag gesture is in progress. onProgress() then
     * stops writing to the bar so it does not jump under the finger.
     */
    private boolean seeking;
    private boolean pauseRequested = false; //用户手动暂停后，非用户触发的播放请求不生效
    com.weibo.planetvideo.video.definition.DefinitionSwitchDialog definitionDialog;
    ScreenCastDialogController screenCastDialog;
    private ViewGroup vgDanmaku;
    private CheckBox danmakuSwitch;
    private TextView danmakuInput;

    /**
     * Supplies next and close actions, full-screen state changes, the video ratio and the
     * statistics context. updateFullScreenIcon, the report action and the hide message read it
     * directly, so setPlayerHost has to run before those paths are reached.
     */
    private YoutubePlayerView.PlayerHost playerHost;
    private boolean show4kEnabled = false;
    /**
     * The WeakHandler holds the controller only through a WeakReference, so queued hide messages
     * do not keep it reachable. The same handler also runs hideLockRunnable,
     * showScreenCastRunnable and tapRunnable.
     */
    private Handler handler = new WeakHandler(this);
    /**
     * Time of the first tap of a possible double tap. It is reset to 0 once the single tap fires
     * or a double tap is handled.
     */
    private long lastTapTime;
    /**
     * Created on the first tap and reused afterwards, so cancelTapTimer can remove it by identity.
     */
    private Runnable tapRunnable;
    private ImageView img4kButton;
    /**
     * Created in bindViews and given the host context in setPlayerHost; the download share action
     * uses it.
     */
    private DownloadHelper downloadHelper;

    public void setStatisticsContext(StatisticsContext statisticsContext) {
        this.statisticsContext = statisticsContext;
    }

    public void setLockStateListener(LockStateListener lockListener) {
        this.lockListener = lockListener;
    }


    /**
     * One listener serves both the full-screen SpeedController panel and the windowed SpeedDialog,
     * so a speed chosen in either place is applied the same way.
     */
    private final SpeedRadioGroup.SpeedChangeListener speedChangeListener = (speed) -> {
        applySpeed(speed);
    };

    /**
     * Calls showControls() first, which queues a fresh hide message, then sets the speed on the
     * shared player when one exists. Without a player the speed pick is dropped.
     */
    private void applySpeed(float speed) {
        showControls();
        com.sina.weibo.player.core.VideoPlayer player = getSharedPlayer();
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    /**
     * Set in attach() and cleared in detach(). Gestures use it for brightness and volume, and
     * onPrepared and openCastPanel use it for orientation.
     */
    private BaseLayoutActivity activity;

    @Override
    public void attach(VideoPlayerView container) {
        super.attach(container);
        // The cast throws ClassCastException unless getActivity() returns a BaseLayoutActivity.
        activity = (BaseLayoutActivity) getActivity();
        // Registration lets the @Subscribe handlers handleFullScreenEvent and
        // handlePlaySceneChanged receive bus events until detach().
        MainThreadBus.getInstance().register(this);
        // The listener goes on the container rather than on this controller's view, so gestures
        // still work while the controls are hidden.
        container.setOnTouchListener(touchListener);
    }

    @Override
    public void detach() {
        // Clearing activity makes onPrepared() return early after detach, and the pending lock and cast
        // runnables are removed so they don't run on a detached view.
        activity = null;
        handler.removeCallbacks(hideLockRunnable);
        handler.removeCallbacks(showScreenCastRunnable);
        super.detach();

        // Unregistering comes after super.detach(), so bus events can still arrive while the base
        // detach is running.
        MainThreadBus.getInstance().unregister(this);
    }

    // 长按的时间
    private int longPressTimeout;
    // 是否为长按事件
    private boolean longPressed = false;
    // 启动长按事件检测的处理类
    private Handler longPressHandler = new Handler(Looper.getMainLooper()) {
        // Message 1 is queued on ACTION_DOWN and removed by a move of more than 20 dp or by
        // cancelLongPress. If it survives longPressTimeout, the press counts as long.
        // pressStateListener must already be set by then.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                longPressed = true;
                pressStateListener.onPressStateChanged(true);
            }
        }
    };

    /**
     * ACTION_DOWN arms the long-press timer and records the start point, brightness and volume.
     * ACTION_MOVE picks one gesture per drag and applies it live, ACTION_UP commits a progress
     * seek, and ACTION_CANCEL ends a seek and any long press. A return of false leaves the event
     * to the container's own handling.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // -1 means no start point is recorded. MOVE then takes its own position as the start, and
        // UP writes -1 again.
        private int seekTouchDownY = -1;
        private int seekTouchDownX = -1;
        private float seekTouchDownBrightness;
        private static final int SEEK_NONE = -1;
        private static final int SEEK_PROGRESS = 0;
        private static final int SEEK_BRIGHTNESS = 1;
        private static final int SEEK_VOLUME = 2;
        // Holds the gesture chosen for the current drag. It returns to SEEK_NONE on DOWN, UP and a
        // cancelled seek.
        private int seekType = SEEK_NONE;
        // Volume and maximum volume in BrightnessHelper's units, read at touch down so a drag adds
        // to the starting level.
        private int touchDownVolume;
        private int maxVolume;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Not consuming the event while locked leaves taps to the container, where a single
            // tap only shows the lock icon.
            if (locked) {
                return false;
            }

            int touchCurrentX = (int) event.getX();
            int touchCurrentY = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 设置长按时间
                    if (longPressTimeout <= 0) {
                        longPressTimeout = ViewConfiguration.getLongPressTimeout();
                    }
                    // 启动监听长按的定时器
                    longPressHandler.sendMessageDelayed(longPressHandler.obtainMessage(1), longPressTimeout);
                    seekTouchDownX = touchCurrentX;
                    seekTouchDownY = touchCurrentY;
                    seekType = SEEK_NONE;
                    // Clears any overlay left from the previous gesture before a new one starts.
                    adjustView.setVisibility(View.GONE);
                    seekTouchDownBrightness = BrightnessHelper.getScreenBrightness(activity);
                    touchDownVolume = BrightnessHelper.getVolume(activity);
                    maxVolume = BrightnessHelper.getMaxVolume(activity);
                    // DOWN is not consumed, so the container's own touch handling also sees it.
                    return false;
                case MotionEvent.ACTION_UP:
                    // If a long press had fired, UP only ends it and consumes the event, so no
                    // seek follows.
                    if (cancelLongPress()) {
                        return true;
                    }
                    // 手指离开屏幕时改变进度
                    if (seekType == SEEK_NONE) {
                        return false;
                    }

                    if (seekType == SEEK_PROGRESS) {
                        // Each pixel of horizontal travel moves 100 ms. With currentPosition 60000
                        // and a drag of +150 px the target is 75000; with a duration of 70000 the
                        // clamp gives 70000.
                        int position = currentPosition + (touchCurrentX - seekTouchDownX) * 100;
                        position = Math.min(duration, Math.max(0, position));
                        // seekTo(int, int) only moves the bar and labels; the player seek is the
                        // call that follows it.
                        seekTo(position, duration);
                        com.sina.weibo.player.core.VideoPlayer player = getSharedPlayer();
                        if (player != null) {
                            player.seekTo(position);
                        }
                        // Resuming counts as a user action, so it also overrides an earlier manual
                        // pause.
                        ensurePlaying(true);
                        hideControls();
                    }
                    // All gesture state is reset so the next DOWN starts clean, and so onProgress() resumes
                    // updating the progress bar.
                    seeking = false;
                    seekType = SEEK_NONE;
                    adjustView.setVisibility(View.GONE);
                    seekTouchDownX = -1;
                    seekTouchDownY = -1;
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // The same 20 dp threshold both cancels the long-press timer and decides when
                    // a drag picks a gesture.
                    int offset = KeyboardUtils.dpToPx(20.0F);
                    // 手指移动事进行亮度及进度的改变
                    if (longPressed) {
                        // During a long press all moves are consumed and nothing else changes.
                        return true;
                    } else if (Math.abs(touchCurrentX - seekTouchDownX) > offset || Math.abs(touchCurrentY - seekTouchDownY) > offset) {  // 手指移动的范围大于了offset后，取消长按事件.
                        longPressHandler.removeMessages(1);
                    }

                    com.sina.weibo.utils.AppLog.debug("MediaController", "touchDownX:" + seekTouchDownX + " --- touchDownY:" + seekTouchDownY);

                    // A start point of -1 remains after UP's reset. This MOVE becomes the new
                    // start, and the current brightness is also handed to YoutubePlayManager.
                    if (seekTouchDownX < 0 || seekTouchDownY < 0) {
                        seekTouchDownX = touchCurrentX;
                        seekTouchDownY = touchCurrentY;
                        seekType = SEEK_NONE;
                        adjustView.setVisibility(View.GONE);
                        seekTouchDownBrightness = BrightnessHelper.getScreenBrightness(activity);
                        YoutubePlayManager.getInstance().setBrightness(seekTouchDownBrightness);
                        touchDownVolume = BrightnessHelper.getVolume(activity);
                        maxVolume = BrightnessHelper.getMaxVolume(activity);
                        return false;
                    }

                    if (seekType == SEEK_NONE) {
                        // The gesture type is fixed once per drag. A horizontal drag seeks, but
                        // only when currentPosition > 0. A vertical drag left of view.getWidth() / 2
                        // adjusts brightness, and a vertical drag to the right of it adjusts
                        // volume. Brightness and volume work only in full screen. Outside full
                        // screen the MOVE is not consumed and seekType stays SEEK_NONE.
                        if (Math.abs(touchCurrentX - seekTouchDownX) > offset && currentPosition > 0) {
                            seeking = true;
                            seekType = SEEK_PROGRESS;
                        } else if (seekTouchDownX < view.getWidth() / 2
                                && Math.abs(seekTouchDownY - touchCurrentY) > offset) {
                            if (!fullScreen) {
                                return false;
                            }
                            seekType = SEEK_BRIGHTNESS;
                        } else if (seekTouchDownX > view.getWidth() / 2
                                && Math.abs(seekTouchDownY - touchCurrentY) > offset) {
                            if (!fullScreen) {
                                return false;
                            }
                            seekType = SEEK_VOLUME;
                        }
                    }
                    if (seekType == SEEK_PROGRESS) {
                        // The formula matches UP, so the label shown during the drag is the
                        // position that release will seek to.
                        int value = currentPosition + (touchCurrentX - seekTouchDownX) * 100;
                        value = Math.min(duration, Math.max(0, value));
                        seekTo(value, duration);
                        String label = DateUtils.formatDuration(value) + " / " + DateUtils.formatDuration(duration);
                        // The overlay uses mode 0 with a time label here, mode 1 for brightness
                        // and mode 2 for volume.
                        adjustView.setMode(0).setLabel(label).apply();
                        // Each move removes the pending hide and calls showControls(), which
                        // queues a new one. The controls therefore stay up until three seconds
                        // after the latest move.
                        handler.removeMessages(MESSAGE_HIDE_PROGRESS);
                        showControls();
                        // During the drag the play buttons, and the lock icon in full screen, are
                        // hidden. UP's hideControls() and the next showControls() decide what
                        // reappears.
                        playbackGroup.setVisibility(View.GONE);
                        if (fullScreen) {
                            lockButton.setVisibility(View.GONE);
                        }
                    } else if (seekType == SEEK_BRIGHTNESS) {
                        // A vertical drag of half of view.getHeight() changes brightness by 1.0. With
                        // a height of 1080, dragging up 270 px from 0.3 gives 0.8. Upward movement
                        // raises the value because screen Y grows downward.
                        float value = (float) (seekTouchDownY - touchCurrentY) / (view.getHeight() / 2)
                                + seekTouchDownBrightness;
                        // The lower bound keeps a full downward drag from setting brightness to 0.
                        float minimum = 0.01f;
                        value = Math.min(1.0F, Math.max(minimum, value));
                        YoutubePlayManager.getInstance().setBrightness(value);
                        BrightnessHelper.setScreenBrightness(activity, value);
                        adjustView.setMode(1).setRatio(value).apply();
                    } else if (seekType == SEEK_VOLUME) {
                        // Uses the same scale as brightness. With maxVolume 15 and a height of
                        // 1080, dragging up 270 px gives ratio 0.5, and (int)(7.5) adds 7 steps to
                        // touchDownVolume before the clamp to [0, maxVolume].
                        float ratio = (float) (seekTouchDownY - touchCurrentY) / (view.getHeight() / 2);
                        int value = (int) (ratio * maxVolume) + touchDownVolume;
                        value = Math.min(maxVolume, Math.max(0, value));
                        BrightnessHelper.setVolume(BaseApp.getApp(), value);
                        adjustView.setMode(2).setRatio((float) value / maxVolume)
                                .apply();
                    }
                    // Every MOVE that reaches this point is consumed, even while seekType is still
                    // SEEK_NONE.
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled drag-seek lets playback progress update the bar again.
                    if (seekType == SEEK_PROGRESS) {
                        seeking = false;
                        seekType = SEEK_NONE;
                    }
                    // Returns whether a long press was ended, so a plain cancel is left
                    // unconsumed.
                    return cancelLongPress();
                default:
                    return false;
            }
        }
    };


    /**
     * 取消长按事件
     */
    private boolean cancelLongPress() {
        longPressHandler.removeMessages(1);
        if (longPressed) {
            pressStateListener.onPressStateChanged(false);
            longPressed = false;
            return true;
        }
        return false;
    }

    public void setPressStateListener(PressStateListener pressStateListener) {
        this.pressStateListener = pressStateListener;
    }

    /**
     * 处理进度条的更新
     */

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Setting seeking stops onProgress() from moving the thumb under the finger, and the hide
            // message is removed so the controls stay visible while dragging.
            seeking = true;
            handler.removeMessages(MESSAGE_HIDE_PROGRESS);
            playbackGroup.setVisibility(View.GONE);
            if (fullScreen) {
                lockButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            // Progress is per mille: with duration 200000, progress 250 gives 50000. The long
            // arithmetic keeps duration * progress from overflowing int once the duration passes
            // about 2147483 ms.
            long newPosition = (long) duration * progress / 1000L;
            // While dragging, only the bar, labels and overlay change; the player seeks once in
            // onStopTrackingTouch.
            seekTo((int) newPosition, duration);
            String label = DateUtils.formatDuration(newPosition) + " / " + DateUtils.formatDuration(duration);
            adjustView.setMode(0).setLabel(label).apply();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            com.sina.weibo.player.core.VideoPlayer player = getSharedPlayer();
            if (player != null) {
                // Progress 500 of max 1000 with duration 90000 gives round(45000.0), i.e. 45000,
                // capped at duration.
                float progress = (float) seekBar.getProgress() / seekBar.getMax();
                int newPos = Math.round(duration * progress);
                player.seekTo(Math.min(duration, newPos));
            }
            // Releasing the bar counts as a user action, so a paused video resumes.
            ensurePlaying(true);
            adjustView.setVisibility(View.GONE);
            seeking = false;
            // The hide message is sent with no delay, so the controls close at once if the video
            // is playing or the host allows auto-next.
            handler.sendEmptyMessage(MESSAGE_HIDE_PROGRESS);
            playbackGroup.setVisibility(View.VISIBLE);
            if (fullScreen) {
                lockButton.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onPrepared(com.sina.weibo.player.core.VideoPlayer player) {
        if (activity == null) {
            return;
        }

        float speed = YoutubePlayManager.getInstance().getSpeed();
        // A stored speed of 0 or less is not reapplied. onSizeChanged(player, ratio, currentSpeed) stores
        // every shown speed change in YoutubePlayManager.
        if (speed > 0) {
            player.setSpeed(speed);
        }

        // Orientation is only requested in full screen and only while no cast device is connected.
        if (fullScreen && com.sina.weibo.screencast.ScreenCastManager.getInstance().getCurrentDevice() == null) {
            com.sina.weibo.player.core.VideoPlayer videoPlayer = getSharedPlayer();
            if (videoPlayer != null && videoPlayer.getPlaybackDuration() < videoPlayer.getPlaybackPosition()) {
                // The orientation is requested only when it differs from the current request:
                // landscape when getVideoHeightValue() < getVideoWidthValue(), portrait otherwise.
                // This runs only in full screen.
                if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            } else {
                if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        }
    }

    /**
     * Runs on every player progress report. It keeps currentPosition and duration current for the
     * gestures and the bar, skips the bar while seeking is true, and pauses when the activity is
     * not resumed and background play is off.
     */
    @Override
    public void onProgress(com.sina.weibo.player.core.VideoPlayer player, int currentPosition, int duration) {
        this.currentPosition = currentPosition;
        this.duration = duration;
        if (!seeking) {
            seekTo(this.currentPosition, this.duration);
        }
        if (activity != null && !activity.isResumed() && !BackgroundPlayManager.isEnabled()) {
            // A non-user pause sets pauseRequested to false when it pauses a playing player, so a
            // later automatic ensurePlaying(false) may resume. While a cast view is attached the
            // pause is ignored.
            pauseVideo(false);
        }
    }

    @Override
    public void onBufferingUpdate(com.sina.weibo.player.core.VideoPlayer player, int bufferedMS, int percent) {
        if (seekBar != null) {
            // Converts the buffered percent to the bar's scale: 40 percent with max 1000 gives
            // 400. The same value goes to bottomProgress.
            int newProgress = (int) (percent * 0.01f * seekBar.getMax());
            seekBar.setSecondaryProgress(newProgress);
            bottomProgress.setSecondaryProgress(newProgress);
        }
    }

    /**
     * Changes only the UI, that is both progress bars and both time labels, and never the player.
     * A duration of 0 or less leaves everything unchanged, which also avoids a division by zero.
     * Position 30000 of 120000 gives progress 250.
     */
    private void seekTo(int position, int duration) {
        if (duration <= 0) {
            return;
        }
        // Widening to long keeps 1000 * position from overflowing int for positions past about
        // 2147483 ms.
        long positionMs = position;
        long durationMs = duration;
        int progress = (int) (1000L * positionMs / durationMs);
        seekBar.setProgress(progress);
        bottomProgress.setProgress(progress);
        progressLeftText.setText(DateUtils.formatDuration(positionMs));
        progressRightText.setText(DateUtils.formatDuration(durationMs));
    }

    /**
     * Static, so the count is shared by every instance for the life of the process. After two
     * system permission requests, checkPhonePermission shows the settings dialog instead.
     */
    private static int permissionRequestCount;

    /**
     * Called by onCompleted and onError after the play button has been switched to its replay
     * state.
     */
    public void showReplayButton() {
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // bindViews also adds this listener and onReleased removes it; whether a second add
        // matters depends on DanmakuUtils.
        DanmakuUtils.addSwitchListener(danmakuSwitchListener);
    }

    @Override
    public void onStarted(com.sina.weibo.player.core.VideoPlayer player) {
        playButton.setImageResource(R.drawable.video_button_pause);
        // The tag encodes the play button's state: 0 while playing, 1 when paused (onPaused) and 2
        // after completion (onCompleted). onPlayButtonClick branches on this value.
        playButton.setTag(0);
        // The full-screen icon is refreshed on every start, since the video ratio may have
        // changed.
        updateFullScreenIcon(PlaybackUtils.getOrientation(getActivity()));
    }

    @Override
    public void onReleased(com.sina.weibo.player.core.VideoPlayer player) {
        // Drops a pending hide so it cannot act on a released player.
        handler.removeMessages(MESSAGE_HIDE_PROGRESS);
        DanmakuUtils.removeSwitchListener(danmakuSwitchListener);
    }

    @Override
    public void onCompleted(com.sina.weibo.player.core.VideoPlayer player) {
        playButton.setImageResource(R.drawable.video_button_replay);
        playButton.setTag(2);
        showReplayButton();
    }

    @Override
    public void onSizeChanged(com.sina.weibo.player.core.VideoPlayer player, float ratio, float currentSpeed) {
        if (longPressed) {
            return;
        }
        TextView start = speedButton;
        TextView inner = innerSpeedButton;
        String str = BaseApp.getApp().getString(R.string.speed);
        if (currentSpeed == 1.0f) {
            start.setText(str);
            inner.setText(str);
        } else {
            start.setText(currentSpeed + "X");
            inner.setText(currentSpeed + "X");
        }
        YoutubePlayManager.getInstance().setSpeed(currentSpeed);
    }

    @Override
    public void onPaused(com.sina.weibo.player.core.VideoPlayer player) {
        playButton.setImageResource(R.drawable.video_button_play);
        playButton.setTag(1);
    }

    @Override
    public View createView(Context context) {
        // Every view field used by the other methods is assigned in bindViews, so no control
        // method may run before createView(Context).
        View view = View.inflate(context, R.layout.video_layout_controller_main, null);
        bindViews(view);
        return view;
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    private void bindViews(View view) {
        // downloadHelper is created here, so setPlayerHost may only be called after createView(Context) has
        // inflated the views.
        downloadHelper = new DownloadHelper(textureView);
        playbackGroup = view.findViewById(R.id.view_playbtn_group);
        playButton = view.findViewById(R.id.iv_play_video_button);
        nextButton = view.findViewById(R.id.iv_play_next_button);
        prevButton = view.findViewById(R.id.iv_play_pre_button);
        playButton.setOnClickListener(this::onPlayButtonClick);
        nextButton.setOnClickListener(this::onNextClick);
        prevButton.setOnClickListener(this::onPrevClick);

        seekbarLayout = view.findViewById(R.id.seekbar_layout);
        progressLeftText = view.findViewById(R.id.tv_progress_text_left);
        progressRightText = view.findViewById(R.id.tv_progress_text_right);
        seekBar = view.findViewById(R.id.seekbar);

        fullscreenButton = view.findViewById(R.id.iv_fullscreen_btn);
        speedButton = view.findViewById(R.id.tv_speed_button);
        innerFullscreenButton = view.findViewById(R.id.iv_inner_fullscreen_btn);
        innerSpeedButton = view.findViewById(R.id.tv_inner_speed_button);

        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // One click handler serves both speed buttons, and another serves both full-screen
        // buttons.
        View.OnClickListener onSpeedButtonClick = this::onSpeedClick;
        speedButton.setOnClickListener(onSpeedButtonClick);
        innerSpeedButton.setOnClickListener(onSpeedButtonClick);
        View.OnClickListener onFullscreenClick = this::onFullscreenClick;
        fullscreenButton.setOnClickListener(onFullscreenClick);
        innerFullscreenButton.setOnClickListener(onFullscreenClick);

        shadowView = view.findViewById(R.id.shadow_view);
        backButton = view.findViewById(R.id.iv_back_btn);
        moreButton = view.findViewById(R.id.iv_more);
        mTvButton = view.findViewById(R.id.iv_tv_btn);
        img4kButton = view.findViewById(R.id.img4kBtn);
        lockButton = view.findViewById(R.id.iv_fullscreen_lock);
        bottomProgress = view.findViewById(R.id.bottom_progressBar);
        adjustView = view.findViewById(R.id.touch_action_view);
        reportPanel = view.findViewById(R.id.video_report_panel);
        vgDanmaku = view.findViewById(R.id.vg_danmaku_container);
        danmakuSwitch = view.findViewById(R.id.iv_danmu_switch);
        danmakuInput = view.findViewById(R.id.tv_danmaku_input);

        definitionLayout = view.findViewById(R.id.definition_layout);
        definitionText = view.findViewById(R.id.cb_definition);
        definitionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controls are hidden before the definition panel or dialog opens.
                hideControls();
                onDefinitionClicked();
            }
        });
        autoQualityTip = view.findViewById(R.id.video_auto_quality_tip);
        // A starting label that refreshDefinition replaces with the player's quality label.
        autoQualityTip.setLabel("1080P");

        // exitFullScreenMode repeats this choice of back icon, and enterFullScreen always uses the
        // white icon.
        if (ABModeHolder.isFollowMode()) {
            backButton.setImageResource(R.drawable.video_button_back_down);
        } else {
            backButton.setImageResource(com.weibo.planetvideo.video.R.drawable.common_button_back_white);

        }
        backButton.setOnClickListener(this::onBackClick);
        moreButton.setOnClickListener(this::onMoreClick);
        mTvButton.setOnClickListener(this::onTvClick);
        img4kButton.setOnClickListener(this::on4kClick);
        lockButton.setOnClickListener(this::onLockClick);

        // The SpeedController is looked up only here, so it must already be registered when the
        // view is created for panel picks to reach applySpeed.
        SpeedController speedControl = findController(SpeedController.class);
        if (speedControl != null) {
            speedControl.setSpeedListener(speedChangeListener);
        }

        reportPanel.setListener(this::onReportSelected);
        // The checked state is set before the listener is attached, so this initial setChecked
        // does not write back through setDanmakuSwitchOn.
        danmakuSwitch.setChecked(DanmakuUtils.isDanmakuSwitchOn());
        danmakuSwitch.setOnCheckedChangeListener(MediaControllerView::onDanmakuSwitchChanged);
        // INVISIBLE rather than GONE keeps the input's space in the layout when danmaku is off.
        danmakuInput.setVisibility(DanmakuUtils.isDanmakuSwitchOn() ? View.VISIBLE : View.INVISIBLE);
        danmakuInput.setOnClickListener(this::onDanmakuInputClick);

        DanmakuUtils.addSwitchListener(danmakuSwitchListener);
    }

    private void onPlayButtonClick(View v) {
        if (getSource() == null) {
            return;
        }
        // A null tag, before any onStarted or onPaused, is treated as playing, so the first tap
        // pauses. The hide message is removed so the controls stay up while paused.
        if (playButton.getTag() == null || (Integer) playButton.getTag() == 0) {
            pauseVideo(true);
            handler.removeMessages(MESSAGE_HIDE_PROGRESS);
        } else if ((Integer) playButton.getTag() == 1) {
            ensurePlaying(true);
            handler.sendEmptyMessageDelayed(MESSAGE_HIDE_PROGRESS, 3000L); //重新播放，重新计时
        } else if ((Integer) playButton.getTag() == 2) { //点击了重播
            // Replay turns automatic advance back on before stopPlayback() is called.
            AutoNextState.getInstance().isAutoNextEnable = true;
            stopPlayback();
        }
        // The source is expected to carry a VideoInfo under "video_blog"; its media id goes into
        // the statistics event.
        VideoInfo videoInfo = getSource().getBusinessInfo("video_blog", VideoInfo.class);
        Map<String, String> params = new HashMap<>();
        params.put("VideoID", "" + videoInfo.getMediaId());
        UmengUtils.onEvent(PlanetApplication.getApp(), "10016", params);
    }

    private void onNextClick(View view) {
        if (playerHost != null) {
            playerHost.playNextVideo();
        }
        // setNextEnabled(false) disables the button and makes it INVISIBLE until something calls
        // setNextEnabled(true).
        setNextEnabled(false);
        hideControls();

        UmengUtils.onEvent(BaseApp.getApp(), "10041");
    }

    private void onPrevClick(View view) {
        if (playerHost != null) {
            // The previous button asks the host to close the player, then disables itself and
            // becomes INVISIBLE.
            playerHost.closePlayer();
        }
        setPrevEnabled(false);
        hideControls();
    }


    private void onSpeedClick(View v) {
        com.sina.weibo.player.core.VideoPlayer player = getSharedPlayer();
        if (player == null) {
            return;
        }
        hideControls();
        // Outside full screen a SpeedDialog is used, which needs the activity. In full screen the
        // in-player SpeedController panel is used instead.
        if (!fullScreen) {
            if (activity != null) {
                SpeedDialog speedDialog = new SpeedDialog(activity);
                speedDialog.showWithSpeed(speedChangeListener, player.getVolume());
            }
        } else {
            showSpeedPanel(player.getVolume());
        }
    }

    private void onFullscreenClick(View v) {
        if (fullScreen) {
            exitFullScreen();
        } else {
            enterLandscape();
        }
    }


    private void onBackClick(View v) {
        if (playerHost != null) {
            // Back asks the host for onPlayRequested and logs the event with mode "1".
            playerHost.onPlayRequested();
        }
        Map<String, String> args = new HashMap<>();
        args.put("mode", "1");
        UmengUtils.onEvent(PlanetApplication.getApp(), "10026", args);
    }

    private void onMoreClick(View v) {
        showShareMenu();
    }

    private void onTvClick(View v) {
        openScreenCast();
    }

    private void on4kClick(View v) {
        // enterLandscape() is not a user click, so blocking panels do not stop it.
        enterLandscape();
        List<QualityItem> qualityItems = com.weibo.planetvideo.video.definition.QualityHelper.getQualityItems(getSource(), getSharedPlayer());
        if (qualityItems == null) {
            return;
        }
        if (!fullScreen)
            return;
        DefinitionSwitchController definitionSwitchController = findController(DefinitionSwitchController.class);
        if (definitionSwitchController == null)
            return;
        // The first item with displayQuality 2160 is chosen. If none exists, the quality stays
        // unchanged after entering full screen.
        QualityItem targetItem = null;
        for (QualityItem qualityItem : qualityItems) {
            if (qualityItem != null && qualityItem.displayQuality == 2160) {
                targetItem = qualityItem;
                break;
            }
        }
        if (targetItem == null)
            return;
        definitionSwitchController.switchQuality(targetItem);
    }

    private void onLockClick(View v) {
        locked = !locked;
        // Locking turns off the lock icon's auto-hide, so hideControls() keeps the icon for three
        // more seconds. Unlocking calls showControls(), which turns auto-hide back on.
        if (locked) {
            lockIconAutoHide = false;
            lockButton.setImageResource(R.drawable.ic_screen_lock);
            hideControls();
        } else {
            lockButton.setImageResource(R.drawable.ic_screen_unlock);
            showControls();
        }
        if (lockListener != null)
            lockListener.onLockChanged(locked);
    }

    private void onReportSelected(String item) {
        showControls();
    }

    /**
     * Refreshes the switch and the input whenever DanmakuUtils reports a change of the switch from
     * anywhere.
     */
    private DanmakuUtils.SwitchListener danmakuSwitchListener = () ->
            refreshDanmakuState();

    /**
     * Null checks let this run safely before bindViews has assigned the views.
     */
    private void refreshDanmakuState() {
        if (danmakuSwitch != null) {
            danmakuSwitch.setChecked(DanmakuUtils.isDanmakuSwitchOn());
        }
        if (danmakuInput != null) {
            danmakuInput.setVisibility(DanmakuUtils.isDanmakuSwitchOn() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private static void onDanmakuSwitchChanged(CompoundButton buttonView, boolean checked) {
        DanmakuUtils.setDanmakuSwitchOn(checked);
    }

    private void onDanmakuInputClick(View view) {
        openDanmakuComposer();
    }


    private void refreshDefinition() {
        // Nothing is refreshed before view is available.
        if (view == null) {
            return;
        }
        // Empty quality text hides the whole definition area. Otherwise the auto-quality tip
        // appears only when getUserSelectedQuality returns 0 and a label exists.
        String text = getQualityText();
        if (!TextUtils.isEmpty(text)) {
            definitionLayout.setVisibility(View.VISIBLE);
            definitionText.setText(text);

            if (com.weibo.planetvideo.video.definition.QualityHelper.getUserSelectedQuality(getSource(), getSharedPlayer()) == 0) {
                String tip = com.weibo.planetvideo.video.definition.QualityHelper.getQualityLabel(getSource(), getSharedPlayer());
                if (!TextUtils.isEmpty(tip)) {
                    autoQualityTip.setVisibility(View.VISIBLE);
                    autoQualityTip.setLabel(tip);
                } else {
                    autoQualityTip.setVisibility(View.GONE);
                }
            } else {
                autoQualityTip.setVisibility(View.GONE);
            }
        } else {
            definitionLayout.setVisibility(View.GONE);
        }
    }

    private String getQualityText() {
        return com.weibo.planetvideo.video.definition.QualityHelper.getSelectedQualityText(getSource(), getSharedPlayer());
    }

    @Override
    public void onTrackChanged(com.sina.weibo.player.core.VideoPlayer sharedPlayer, VideoTrack previous, VideoTrack track) {
        refreshDefinition();
    }

    public void onDefinitionClicked() {
        if (fullScreen) {
            DefinitionSwitchController definitionSwitchController = findController(DefinitionSwitchController.class);
            if (definitionSwitchController != null) {
                definitionSwitchController.showView();
            }
        } else {
            ScreenCastConnectInfoController castController = findController(ScreenCastConnectInfoController.class);
            // Outside full screen, the definition dialog opens only while the cast controller's
            // isViewAttached() is true. The dialog is created once and reused.
            if (castController != null && castController.isViewAttached()) {
                if (definitionDialog == null) {
                    definitionDialog = new com.weibo.planetvideo.video.definition.DefinitionSwitchDialog();
                    definitionDialog.setItemClickListener(new DefinitionSwitherBaseView.OnItemClickListener() {
                        @Override
                        public void onItemClick(QualityItem item) {
                            // The cast controller is looked up again on each click, since it may
                            // have detached after the dialog was built.
                            ScreenCastConnectInfoController castController = MediaControllerView.this.findController(ScreenCastConnectInfoController.class);
                            if (castController == null) {
                                return;
                            }
                            if (castController.isViewAttached()) {
                                castController.changeQuality(item);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
                definitionDialog.show(getActivity(), getSource(), getSharedPlayer());
            }
        }
    }

    public void showShareMenu() {
        // Without a source there is no menu. Otherwise four actions are added in order: download,
        // report, background play and watch later.
        if (getSource() == null) return;
        VideoInfo mediaInfo = getSource().getBusinessInfo("video_blog", VideoInfo.class);
        List<ShareMenuItem> actions = new ArrayList<>();
        ShareMenuItem downloadItem = createDownloadAction();
        actions.add(downloadItem);

        ShareMenuItem report = createReportAction(mediaInfo);
        actions.add(report);

        ShareMenuItem backgroundPlay = createBackgroundAction();
        actions.add(backgroundPlay);

        ShareMenuItem watchLater = createWatchLaterAction(mediaInfo);
        actions.add(watchLater);

        ShareLauncher.shareVideoWithActions(getActivity(), mediaInfo, 0, actions);
        hideControls();
    }

    private void showSpeedPanel(float speed) {
        SpeedController speedController = findController(SpeedController.class);
        if (speedController != null && !speedController.isViewAttached()) {
            speedController.setSpeed(speed);
        }
    }

    /**
     * In each action below, shouldShow receives the clicked view, performs the item's work and
     * returns true.
     */
    private ShareMenuItem createDownloadAction() {
        String downloadText = BaseApp.getApp().getString(R.string.cache);
        return new AbstractShareAction(new VideoShareContent(getActivity())) {
            @Override
            public boolean shouldShow(View clickedView) {
                // Guests are taken out of full screen through the bus and sent to login. This only
                // happens when getActivity() is a StatisticsContext. Returning true ends the menu action in
                // every case.
                if (AccountUtils.isGuest()) {
                    MainThreadBus.getInstance().post(new FullScreenEvent().setFullScreen(false));
                    if (MediaControllerView.this.getActivity() instanceof StatisticsContext) {
                        Router.getInstance().build("login")
                                .navigate((StatisticsContext) MediaControllerView.this.getActivity());
                    }
                    return true;
                }
                // In full screen the in-player cache panel is used and given downloadHelper for its
                // picks. Outside full screen the helper's own selector is shown.
                if (fullScreen) {
                    CacheQualityController cacheController = MediaControllerView.this.findController(CacheQualityController.class);
                    if (cacheController != null) {
                        cacheController.setContextProvider(playerHost);
                        cacheController.setDownloadHelper(downloadHelper);
                        cacheController.showView();
                    }
                } else {
                    downloadHelper.showQualitySelector();
                }
                return true;
            }
        }.setLabel(downloadText).setIconRes(R.drawable.playback_page_download);
    }

    private ShareMenuItem createReportAction(VideoInfo mediaInfo) {
        String reportText = BaseApp.getApp().getString(R.string.video_check_complaint);
        return new AbstractShareAction(new VideoShareContent(getActivity())) {
            @Override
            public boolean shouldShow(View clickedView) {
                // The report action needs a non-null mediaInfo and a playerHost, whose context
                // goes to SpamReportHelper.
                long mid = mediaInfo.getMid();
                SpamReportHelper.reportSpam(playerHost.getWeiboContext(), String.valueOf(mid), 1);
                return true;
            }
        }.setLabel(reportText).setIconRes(R.drawable.playback_page_report);
    }

    private ShareMenuItem createBackgroundAction() {
        // The icon reflects the state when the menu is built. On click the icon and toast show the
        // new state before the flag is flipped.
        int resId = BackgroundPlayManager.isEnabled() ? R.drawable.playback_page_backstage_selected :
                R.drawable.playback_page_backstage;
        String playText = BaseApp.getApp().getString(R.string.bg_play_video);
        final String playDisableText = BaseApp.getApp().getString(R.string.bg_play_video_disable);
        final String playEnableText = BaseApp.getApp().getString(R.string.bg_play_video_enable);
        return new AbstractShareAction(new VideoShareContent(getActivity())) {
            @Override
            public boolean shouldShow(View clickedView) {
                if (BackgroundPlayManager.isEnabled()) {
                    ToastUtils.showShort(playDisableText);
                    ImageView bg = clickedView.findViewById(com.weibo.planetvideo.video.R.id.iv_icon);
                    bg.setImageDrawable(BaseApp.getApp().getResources().getDrawable(R.drawable.playback_page_backstage));
                } else {
                    ImageView bg = clickedView.findViewById(com.weibo.planetvideo.video.R.id.iv_icon);
                    bg.setImageDrawable(BaseApp.getApp().getResources().getDrawable(R.drawable.playback_page_backstage_selected));
                    ToastUtils.showShort(playEnableText);
                }
                // The flip is applied last, so the isEnabled() test above still sees the old
                // state.
                BackgroundPlayManager.setEnabled(!BackgroundPlayManager.isEnabled());
                return true;
            }
        }.setLabel(playText).setIconRes(resId);
    }

    private ShareMenuItem createWatchLaterAction(VideoInfo mediaInfo) {
        String watchText = BaseApp.getApp().getString(R.string.watch_later);
        final String addSuccess = BaseApp.getApp().getString(R.string.add_success);
        final String addFailed = BaseApp.getApp().getString(R.string.add_failed);
        return new AbstractShareAction(new VideoShareContent(getActivity())) {
            @Override
            public boolean shouldShow(View clickedView) {
                // Only logged-in users make the request; for guests the item does nothing. A
                // missing statisticsContext is replaced with a default one that stays in the
                // field.
                if (AccountUtils.isLoggedIn()) {
                    if (statisticsContext == null) {
                        statisticsContext = new DefaultStatisticsContext(BaseApp.getAppContext());
                    }
                    MediaApi.requestWatchLater(statisticsContext,
                            mediaInfo.getMediaId(), mediaInfo.getPlayHistoryId(), true,
                            new MTarget<Object>() {
                                @Override
                                public void onRequestSuccess(Object data) {
                                    super.onRequestSuccess(data);
                                    ToastUtils.showShort(addSuccess);
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    super.onFailure(e);
                                    ToastUtils.showShort(addFailed);
                                }
                            });
                }
                return true;
            }
        }.setLabel(watchText).setIconRes(R.drawable.ic_watch_later);
    }

    public void openScreenCast() {
        hideControls();

        openCastPanel();
    }

    /**
     * Both runnables are kept as fields, because removeCallbacks in detach() and hideControls()
     * can only remove the same instance that was posted.
     */
    Runnable hideLockRunnable = this::hideLockIcon;

    Runnable showScreenCastRunnable = this::showScreenCast;

    /**
     * Outside full screen the lock icon is left as it is.
     */
    private void hideLockIcon() {
        if (fullScreen) {
            lockButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does the same as the unlock branch of onLockClick, but only when currently locked, so
     * repeated calls do nothing.
     */
    public void unlock() {
        if (locked) {
            locked = !locked;
            lockButton.setImageResource(R.drawable.ic_screen_unlock);
            showControls();
            if (lockListener != null)
                lockListener.onLockChanged(locked);
        }
    }

    public void setShow4kEnabled(boolean show4kEnabled) {
        // showControls() reads this flag: the 4K button appears only when it is true and the
        // player is not in full screen.
        this.show4kEnabled = show4kEnabled;
    }

    private static class WeakHandler extends Handler {
        WeakReference<MediaControllerView> ref;

        private WeakHandler(MediaControllerView view) {
            ref = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the controller has been collected, the message is dropped.
            MediaControllerView controller = ref.get();
            if (controller == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_HIDE_PROGRESS:
                    // Controls are hidden only when isPlaying() is true or the host allows auto-next.
                    if (controller != null && (controller.isPlaying() ||
                            controller.playerHost.isAutoNextAllowed())) {
                        controller.hideControls();
                    }
                    break;
            }
        }
    }

    /**
     * From Android 10 (API 29) it returns true without checking. Below that, a missing phone-state
     * permission returns false, so the cast panel only opens on a later try after the permission
     * has been granted.
     */
    private boolean checkPhonePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        final String[] permissions = new String[]{android.Manifest.permission.READ_PHONE_STATE};
        String notAllowed = BaseApp.getApp().getString(R.string.not_allowed);
        String good = BaseApp.getApp().getString(R.string.good);
        String phonePermission = BaseApp.getApp().getString(R.string.need_phone_permission);
        if (ActivityCompat.checkSelfPermission(BaseApp.getApp(), android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // The first two refusals in the process trigger the system permission request; from
            // the third on, a dialog offers the app settings instead.
            if (permissionRequestCount < 2) {
                ActivityCompat.requestPermissions(getActivity(), permissions, 10086);
                permissionRequestCount++;
            } else {
                String appName = BaseApp.getApp().getString(com.weibo.planetvideo.video.R.string.app_name);
                DialogUtils.createButtonDialog(getActivity(), new DialogUtils.OnButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        if (MediaControllerView.this.getActivity() == null) {
                            return;
                        }

                        // The right button opens this package's system app-details settings page.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", MediaControllerView.this.getActivity().getPackageName(), null));
                        MediaControllerView.this.getActivity().startActivity(intent);
                    }
                })
                        .setContent("“" + appName + "”" + phonePermission)
                        .setLeftButtonText(notAllowed).setRightButtonText(good)
                        .setCancelable(true)
                        .show()
                        .show();
            }
            return false;
        } else {
            return true;
        }

    }

    public void openCastPanel() {
        if (!checkPhonePermission()) {
            return;
        }
        // The statistics bundle records orientation and is_expand 1 in full screen, and is_expand
        // 0 outside it. It is logged on both paths once the permission check passes.
        Bundle actionBundle = new Bundle();
        if (fullScreen) {
            int orientation = PlaybackUtils.getOrientation(activity);
            // Any orientation other than portrait counts as land.
            boolean isLand = orientation != Configuration.ORIENTATION_PORTRAIT;
            if (isLand) {
                actionBundle.putString("orientation", "land");
            } else {
                actionBundle.putString("orientation", "port");
            }
            actionBundle.putInt("is_expand", 1);
            // Full screen is left first, and the cast dialog is posted to the handler so that it
            // opens after the exit has run. detach() removes this runnable so it cannot fire after
            // detach.
            exitFullScreen(false);
            handler.post(showScreenCastRunnable);
        } else {
            showScreenCast();
            actionBundle.putInt("is_expand", 0);
        }
        com.sina.weibo.screencast.CastStatsHelper.logAction(statisticsContext, "5012", actionBundle);
    }

    private void showScreenCast() {
        // The cast manager is initialised on every open, using the stored statistics context or a
        // default one.
        ScreenCastManager.getInstance().init(statisticsContext != null ? statisticsContext : new DefaultStatisticsContext(BaseApp.getAppContext()));
        // The dialog is created once and reused. A chosen device is passed to
        // ScreenCastConnectInfoController if one is registered.
        if (screenCastDialog == null) {
            screenCastDialog = new ScreenCastDialogController();
            screenCastDialog.setListener(lelinkServiceInfo -> onScreenCastDevice(lelinkServiceInfo));
        }
        screenCastDialog.show(getActivity());
    }

    private void onScreenCastDevice(LelinkServiceInfo deviceInfo) {
        ScreenCastConnectInfoController controller = findController(ScreenCastConnectInfoController.class);
        if (controller != null) {
            controller.onDeviceSelected(deviceInfo);
        }
    }

    @Override
    public void onError(com.sina.weibo.player.core.VideoPlayer player, int what, int extra, String message) {
        super.onError(player, what, extra, message);
        // After the base error handling, the replay hook runs as it does on completion.
        showReplayButton();
    }

    private void openDanmakuComposer() {
        // With the danmaku switch off, the input does nothing. A missing source sends empty
        // strings for the id and mid.
        if (!DanmakuUtils.isDanmakuSwitchOn()) {
            return;
        }
        VideoSource mSource = getSource();
        new DanmakuComposerDialog(getActivity())
                .setDismissListener(() -> onComposerDismissed())
                .showDanmaku(mSource == null ? "" : mSource.getUniqueId(),
                        mSource != null ? mSource.getBusinessInfo("mid", String.class) : "",
                        false, PlanetApplication.getAppContext());
        // The full-screen pause is a non-user one, so it sets pauseRequested to false and
        // onComposerDismissed can resume. If the user had paused earlier, nothing was playing,
        // pauseRequested stays true, and the video stays paused after the composer closes.
        if (fullScreen)
            pauseVideo(false);
    }

    private void onComposerDismissed() {
        //评论框收起
        if (fullScreen)
            ensurePlaying(false);
    }

    public void showControls() {
        // showView() runs only when isViewAttached() is false.
        if (!isViewAttached()) {
            showView();
        }
        // Resetting auto-hide means the next hideControls() hides the lock icon at once, unless a
        // lock click clears the flag again.
        lockIconAutoHide = true;
        seekbarLayout.setVisibility(View.VISIBLE);
        playbackGroup.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
        // The thin bottom progress bar appears only while the full controls are hidden.
        bottomProgress.setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        if (fullScreen) {
            // The lock icon appears only in landscape full screen; outside full screen its
            // visibility is left alone.
            if (PlaybackUtils.getOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
                lockButton.setVisibility(View.VISIBLE);
            } else {
                lockButton.setVisibility(View.GONE);
            }
        }
        reportPanel.setVisibility(View.GONE);

        moreButton.setVisibility(View.VISIBLE);
        mTvButton.setVisibility(View.VISIBLE);
        // The 4K button shows only when enabled and outside full screen.
        if (show4kEnabled) {
            if (fullScreen) {
                img4kButton.setVisibility(View.GONE);
            } else {
                img4kButton.setVisibility(View.VISIBLE);
            }
        } else {
            img4kButton.setVisibility(View.GONE);
        }
        vgDanmaku.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
        // The seek area gets 10 dp of bottom padding outside full screen and none in it.
        seekbarLayout.setPadding(seekbarLayout.getPaddingLeft(), seekbarLayout.getPaddingTop(),
                seekbarLayout.getPaddingRight(), fullScreen ? 0 : (int) AppHelper.dp2px(BaseApp.getApp(), 10.0F));
        // Earlier hide messages stay queued here. Callers that need the full three seconds remove
        // them first, as the drag gesture and handleSingleTap do.
        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_PROGRESS, 3000L);
        refreshDefinition();

        refreshDefinitionMargin();
    }

    /**
     * Hides the controls and shows the thin bottom bar. The back button is hidden only in full
     * screen, and the lock icon follows lockIconAutoHide.
     */
    public void hideControls() {
        seekbarLayout.setVisibility(View.GONE);
        playbackGroup.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        bottomProgress.setVisibility(View.VISIBLE);

        moreButton.setVisibility(View.GONE);
        mTvButton.setVisibility(View.GONE);
        img4kButton.setVisibility(View.GONE);
        vgDanmaku.setVisibility(View.GONE);
        if (fullScreen) {
            if (lockIconAutoHide) {
                lockButton.setVisibility(View.GONE);
            } else {
                handler.removeCallbacks(hideLockRunnable);
                handler.postDelayed(hideLockRunnable, 3000L);
            }
            backButton.setVisibility(View.GONE);
        }

        refreshDefinitionMargin();
    }

    /**
     * Two taps within 300 ms toggle playback; a lone tap opens or closes the controls after 300
     * ms. Taps at 1000 and 1200 ms cancel the pending runnable and toggle playback. A tap at 1000
     * ms with no follow-up runs handleSingleTap at about 1300 ms.
     */
    public void onTapped() {
        long now = System.currentTimeMillis();
        if (now - lastTapTime > 300) {
            if (tapRunnable == null) {
                tapRunnable = new Runnable() {
                    @Override
                    public void run() {
                        lastTapTime = 0;
                        handleSingleTap();
                    }
                };
            }
            handler.postDelayed(tapRunnable, 300);
            lastTapTime = now;
        } else if (tapRunnable != null) {
            lastTapTime = 0;
            cancelTapTimer();
            togglePlayback();
        }
    }

    private void cancelTapTimer() {
        if (Build.VERSION.SDK_INT >= 29) {
            boolean has = handler.hasCallbacks(tapRunnable);
            if (has) {
                handler.removeCallbacks(tapRunnable);
            }
        } else {
            handler.removeCallbacks(tapRunnable);
        }
    }

    /**
     * Treats playback as a user action in both directions. It is ignored while locked or when
     * there is no player.
     */
    private void togglePlayback() {
        if (locked) {
            return;
        }
        com.sina.weibo.player.core.VideoPlayer video = getSharedPlayer();
        if (video != null) {
            if (video.isPlaying()) {
                pauseVideo(true);
            } else {
                ensurePlaying(true);
            }
        }
    }

    private void handleSingleTap() {
        if (locked) {
            //锁屏状态下，控制条，统一由锁图标控制
            lockButton.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(MESSAGE_HIDE_PROGRESS, 3000L);
            return;
        }
        // The pending hide is cleared before toggling. Whether the controls count as shown is
        // judged by the shadow view, the same test as isControlsShown().
        handler.removeMessages(MESSAGE_HIDE_PROGRESS);
        if (shadowView.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
        MainThreadBus.getInstance().post(new DelayedAction(1, null));
    }


    /**
     * The shadow view is the marker for shown controls; showControls and hideControls switch it
     * together with the rest of the layout.
     */
    public boolean isControlsShown() {
        return shadowView != null && shadowView.getVisibility() == View.VISIBLE;
    }

    private void refreshDefinitionMargin() {
        // Lets the definition state view recompute its bottom margin after the control layout
        // changes.
        DefinitionStateView definitionStateView = findController(DefinitionStateView.class);
        if (definitionStateView != null) {
            definitionStateView.updateMarginBottom();
        }
    }

    public void setPrevEnabled(boolean enable) {
        prevButton.setEnabled(enable);
        // INVISIBLE rather than GONE keeps the button's space, so the other buttons keep their
        // positions.
        if (enable) {
            prevButton.setVisibility(View.VISIBLE);
        } else {
            prevButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setNextEnabled(boolean enable) {
        nextButton.setEnabled(enable);
        if (enable) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @param fromUser 是否是用户主动操作
     */
    public void ensurePlaying(boolean fromUser) {
        // After a manual pause only user calls can resume. pauseRequested changes only in
        // pauseVideo, and only when that call actually pauses a playing player.
        if (pauseRequested && !fromUser) {
            return;
        }

        // A one-shot autoplay, set by a STREAM to PIP switch or back, is consumed here and goes
        // through stopPlayback() instead of resuming the current player.
        if (YoutubePlayManager.getInstance().isAutoPlay()) {
            YoutubePlayManager.getInstance().setAutoPlay(false);
            stopPlayback();
        } else {
            com.sina.weibo.player.core.VideoPlayer player = getSharedPlayer();
            if (player != null && !player.isPlaying()) {
                // A non-user resume waits while the player is buffering, and a completed player
                // goes through stopPlayback() instead of start().
                if (player.isBuffering() && !fromUser) {
                    return;
                }
                if (player.isCompleted()) {
                    stopPlayback();
                    return;
                }
                player.start();
            }
        }
    }


    /**
     * @param fromUser 是否是用户主动操作
     */
    public void pauseVideo(boolean fromUser) {
        //投屏模式下只允许用户手动暂停才会生效
        if (!fromUser) {
            ScreenCastConnectInfoController castController = findController(ScreenCastConnectInfoController.class);
            //投屏中，屏蔽其他的暂停操作
            if (castController != null && castController.isViewAttached()) {
                return;
            }
        }

        if (getSharedPlayer() != null && getSharedPlayer().isPlaying()) {
            getSharedPlayer().pause();
            // A user pause blocks later automatic resumes, and a non-user pause lifts that block.
            pauseRequested = fromUser;
        }
    }

    public void stopPlayer() {
        com.sina.weibo.player.core.VideoPlayer player = getSharedPlayer();
        if (player != null) {
            player.stop();
        }
    }

    public void releasePlayer() {
        com.sina.weibo.player.core.VideoPlayer player = getSharedPlayer();
        if (player != null) {
            player.release();
        }
    }

    public void setPlayerHost(YoutubePlayerView.PlayerHost playerHost) {
        // Replaces any context given earlier through setStatisticsContext. downloadHelper must
        // already exist, so this call belongs after createView(Context).
        this.playerHost = playerHost;
        this.statisticsContext = playerHost.getWeiboContext();
        downloadHelper.setHost(playerHost.getWeiboContext());
    }

    public void enterLandscape() {
        // Passes fromUserClick false, so blocking panels never stop this entry; it only fails when
        // the player is already in full screen.
        enterFullScreen(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, false);
    }

    public boolean enterFullScreen(int orientation, boolean fromUserClick) {
        // Returns false when the player is already in full screen, or for a user click while
        // hasBlockingPanel() is true. Otherwise the flag is set, the host is told, and the layout
        // is switched.
        if (fullScreen) {
            return false;
        }

        // 有面板展示或锁屏时不能主动进入全屏
        if (fromUserClick && hasBlockingPanel()) {
            return false;
        }

        fullScreen = true;
        if (playerHost != null) {
            playerHost.onPlayStateChanged(true, orientation, fromUserClick);
        }
        lockButton.setImageResource(R.drawable.ic_screen_unlock);
        lockButton.setVisibility(View.VISIBLE);
        vgDanmaku.setVisibility(View.VISIBLE);
        // fullScreen is already true at this point, so the bottom padding is always 0 here.
        seekbarLayout.setPadding(seekbarLayout.getPaddingLeft(), seekbarLayout.getPaddingTop(),
                seekbarLayout.getPaddingRight(), fullScreen ? 0 : (int) AppHelper.dp2px(getActivity(), 10.0F));
        // Entering full screen clears any lock.
        locked = false;
        backButton.setImageResource(com.weibo.planetvideo.video.R.drawable.common_button_back_white);
        fullscreenButton.setVisibility(View.GONE);
        speedButton.setVisibility(View.GONE);

        com.sina.weibo.player.core.VideoPlayer player = getSharedPlayer();
        // A playing player goes through stopPlayback() on the switch.
        if (player != null && player.isPlaying()) {
            stopPlayback();
        }

        // 全屏时弹幕输入框不可输入
        DanmakuVideoController videoController = findController(DanmakuVideoController.class);
        if (videoController != null) {
            videoController.setInputEnabled(false);
            videoController.setMode(3);
        }
        // Full screen starts with the controls hidden, while leaving it ends with them shown.
        hideControls();
        return true;
    }

    public boolean hasBlockingPanel() {
        // Any one of these makes a user-initiated entry into or exit from full screen refuse. The
        // checks run in order and the first hit returns.
        SpeedController speedController = findController(SpeedController.class);
        if (speedController != null && speedController.isViewAttached()) {
            return true;
        }
        DefinitionSwitchController definitionSwitchController = findController(DefinitionSwitchController.class);
        if (definitionSwitchController != null && definitionSwitchController.isViewAttached()) {
            return true;
        }

        if (reportPanel.getVisibility() == View.VISIBLE) {
            return true;
        }

        CacheQualityController cacheController = findController(CacheQualityController.class);
        if (cacheController != null && cacheController.isViewAttached()) {
            return true;
        }

        if (locked) {
            return true;
        }
        DanmakuReportPanel danmakuReportPanel = findController(DanmakuReportPanel.class);
        if (danmakuReportPanel != null && danmakuReportPanel.isViewAttached()) {
            return true;
        }
        DanmakuVideoController danmakuVideoController = findController(DanmakuVideoController.class);
        if (danmakuVideoController != null && danmakuVideoController.isDetailShowing()) {
            return true;
        }
        CountDownController countdowncontroller = findController(CountDownController.class);
        return countdowncontroller != null && countdowncontroller.isViewAttached();
    }

    private void hideSpeedPanelIfShown() {
        SpeedController speedController = findController(SpeedController.class);
        if (speedController != null && speedController.isViewAttached()) {
            speedController.hideView();
        }
    }

    public boolean exitFullScreen() {
        return exitFullScreen(false);
    }


    public boolean exitFullScreen(boolean fromUserClick) {
        return exitFullScreenMode(fromUserClick, false);
    }

    public boolean exitFullScreenMode(boolean fromUserClick, boolean fromAdClose) {
        SpeedController speedController = findController(SpeedController.class);
        // A non-user exit with the speed panel open only closes the panel and returns true while
        // staying in full screen.
        if (!fromUserClick && speedController != null && speedController.isViewAttached()) {
            hideSpeedPanelIfShown();
            return true;
        }

        // After the speed-panel case, returns false outside full screen or when a user click is
        // blocked; otherwise true once full screen has been left.
        if (!fullScreen)
            return false;

        // 有面板展示或锁屏时不能主动退出全屏
        if (fromUserClick && hasBlockingPanel()) {
            return false;
        }

        fullScreen = false;
        if (playerHost != null) {
            playerHost.onPlayStateChanged(false, 1, fromUserClick);
        }
        lockButton.setVisibility(View.GONE);
        vgDanmaku.setVisibility(View.GONE);
        seekbarLayout.setPadding(seekbarLayout.getPaddingLeft(), seekbarLayout.getPaddingTop(),
                seekbarLayout.getPaddingRight(), fullScreen ? 0 : (int) AppHelper.dp2px(getActivity(), 10.0F));
        // Leaving full screen also clears any lock.
        locked = false;
        if (ABModeHolder.isFollowMode()) {
            backButton.setImageResource(R.drawable.video_button_back_down);
        } else {
            backButton.setImageResource(com.weibo.planetvideo.video.R.drawable.common_button_back_white);

        }
        fullscreenButton.setVisibility(View.VISIBLE);
        speedButton.setVisibility(View.VISIBLE);

        com.sina.weibo.player.core.VideoPlayer player = getSharedPlayer();
        // fromAdClose skips stopPlayback(). handleFullScreenEvent passes the event's skipPause here.
        if (player != null && player.isPlaying() && !fromAdClose) {
            stopPlayback();
        }

        // 取消全屏时弹幕输入框可以输入
        DanmakuVideoController videoController = findController(DanmakuVideoController.class);
        if (videoController != null) {
            videoController.setInputEnabled(true);
            videoController.setMode(2);
        }

        // 横屏举报界面
        DanmakuReportPanel danmakuReportPanel = findController(DanmakuReportPanel.class);
        if (danmakuReportPanel != null) {
            danmakuReportPanel.hideView();
        }

        CacheQualityController cacheController = findController(CacheQualityController.class);
        if (cacheController != null) {
            cacheController.hideView();
        }
        // The windowed layout is shown with its controls visible, which also queues a hide
        // message.
        showControls();
        return true;
    }

    public void onViewLayoutChanged(int left, int top, int right, int bottom) {
        // With a screen width of 1080, view is hidden whenever left < 1040 and shown from 1040 on.
        if (left < DisplayUtils.getScreenWidth(BaseApp.getApp(), true) - 40) { //出现左边margin才显示
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setFullScreenMode(boolean full) {
        // Sets the flag directly, without the host callback, icons or danmaku changes that
        // enterFullScreen and exitFullScreenMode make, then hides the controls.
        super.stopPlayback();
        fullScreen = full;
        hideControls();
        // In picture-in-picture mode, view is hidden.
        if (YoutubePlayManager.getInstance().isPip()) {
            view.setVisibility(View.GONE);
        }
    }

    public void onOrientationChanged(int orientation) {
        updateFullScreenIcon(orientation);
    }

    /**
     * With getVideoRatio() above 1 the plain icons are used in any orientation. Otherwise the
     * vertical full-screen icon is used when windowed, and in full screen the vertical half-screen
     * icon only in portrait. playerHost must be set.
     */
    private void updateFullScreenIcon(int orientation) {
        if (fullScreen) {
            if (playerHost.getVideoRatio() > 1f) {
                innerFullscreenButton.setImageResource(R.drawable.video_button_half_screen);
            } else {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    innerFullscreenButton.setImageResource(R.drawable.video_button_half_screen_vertical);
                } else {
                    innerFullscreenButton.setImageResource(R.drawable.video_button_half_screen);
                }
            }
        } else {
            if (playerHost.getVideoRatio() > 1f) {
                fullscreenButton.setImageResource(R.drawable.video_button_full_screen);
            } else {
                fullscreenButton.setImageResource(R.drawable.video_button_full_screen_vertical);
            }
        }
    }

    /**
     * 接收全屏与非全屏切换事件
     *
     * @param event
     */
    @com.squareup.otto.Subscribe
    public void handleFullScreenEvent(FullScreenEvent event) {
        // The event is compared with YoutubePlayManager's full-screen state rather than this
        // controller's flag; when they are equal it is ignored.
        if (event.fullScreen == YoutubePlayManager.getInstance().isFullscreen()) {
            return;
        }
        if (event.fullScreen) {
            enterLandscape();
        } else {
            // Exiting through an event is never a user click, so blocking panels do not stop it,
            // and an open speed panel is closed instead.
            exitFullScreenMode(false, event.skipPause);
        }
    }

    /**
     * 收到事件切换视频源链接
     *
     * @param event
     */
    @com.squareup.otto.Subscribe
    public void handlePlaySceneChanged(YoutubePlayManager.SceneChangeEvent event) {
        VideoSource videoSource = getSource();
        boolean isCast = com.sina.weibo.screencast.ScreenCastManager.getInstance().getCurrentDevice() != null;
        // Scene changes are ignored while ScreenCastManager.getInstance().getCurrentDevice() is
        // non-null, which is the same check onPrepared() uses before forcing orientation.
        if (videoSource == null || event == null || isCast) {
            return;
        }
        // Play parameters for the new scene replace the ones on the source.
        com.sina.weibo.player.model.PlayParams params = YoutubePlayManager.getInstance().buildPlayParams(event.newScene);
        // The quality chosen stays with the source: a reused player with no track list (a plain
        // URL) selects no track again, and the quality button reads the choice from these params.
        if (videoSource.getPlayParams() != null) {
            params.userSelectedQuality = videoSource.getPlayParams().userSelectedQuality;
        }
        videoSource.setPlayParams(params);
        // Only a switch between STREAM and PIP in either direction arms a one-shot autoplay.
        // ensurePlaying clears the flag the next time it runs and calls stopPlayback() instead of resuming
        // the current player.
        if (event.oldScene == YoutubePlayManager.PlayScene.STREAM && event.newScene == YoutubePlayManager.PlayScene.PIP ||
                event.oldScene == YoutubePlayManager.PlayScene.PIP && event.newScene == YoutubePlayManager.PlayScene.STREAM) {
            YoutubePlayManager.getInstance().setAutoPlay(true);
        }
    }

    @Override
    public void hideView() {
        super.hideView();
        // Cancelling the pending single tap keeps it from reopening the controls after the view is
        // hidden.
        cancelTapTimer();
    }

    /** The cast panel's play and pause, as the user's own. */
    public void pause() {
        // A user pause, so automatic resumes are blocked until a user play.
        pauseVideo(true);
    }

    public void play() {
        ensurePlaying(true);
    }

    public boolean isPlayingNow() {
        com.sina.weibo.player.core.VideoPlayer player = getSharedPlayer();
        return player != null && player.isPlaying();
    }

    public void setLocked(boolean locked) {
        if (locked != this.locked) {
            // Goes through onLockClick so the icon, the controls and lockListener change together;
            // asking for the current state does nothing.
            onLockClick(lockButton);
        }
    }

    public void lockControls() {
        setLocked(true);
    }

    public void setControlsVisible(boolean visible) {
        if (visible) {
            showControls();
        } else {
            hideControls();
        }
    }

    /**
     * true shows the controls. false is the player's part of back: full screen is left as its
     * button leaves it, else shown controls are hidden; hidden ones stay hidden.
     * @return whether the controls are shown (true), or whether back was taken (false)
     */
    public boolean toggleControls(boolean showImmediately) {
        if (showImmediately) {
            showControls();
            return true;
        }
        if (fullScreen) {
            return exitFullScreen();
        }
        // Outside full screen, returns true only if shown controls were hidden. Hidden controls
        // leave it returning false.
        boolean shown = isControlsShown();
        if (shown) {
            hideControls();
        }
        return shown;
    }

    public void resetControls() {
        // Drops the pending hide and any stuck seeking flag, then shows the controls with a fresh
        // three-second timer.
        handler.removeMessages(MESSAGE_HIDE_PROGRESS);
        seeking = false;
        showControls();
    }

    public boolean isProgressExpanded() {
        // Reports the seek area's visibility, which showControls and hideControls switch together
        // with the shadow view.
        return seekbarLayout != null && seekbarLayout.getVisibility() == View.VISIBLE;
    }

    public void refresh() {
        // Nothing is refreshed before the view exists.
        if (view == null) {
            return;
        }
        refreshDefinition();
        refreshDanmakuState();
    }

    public void onDanmakuHide() {
        refreshDanmakuState();
    }

    public void onAutoNextDisabled() {
        showControls();
    }

    public void handleBufferEnd() {
        hideLoading();
    }

    public void showLoading() {
        LoadingController loading = findController(LoadingController.class);
        if (loading != null) {
            loading.showView();
        }
    }

    public void hideLoading() {
        LoadingController loading = findController(LoadingController.class);
        if (loading != null) {
            loading.hideView();
        }
    }

    public void onPlayerSizeChanged(int w, int h, int oldw, int oldh) {
        // Any size change of the player moves the definition view's margin again.
        refreshDefinitionMargin();
    }

    public void setMuted(boolean muted) {
        com.sina.weibo.player.core.VideoPlayer player = getSharedPlayer();
        if (player != null) {
            // Muting sets volume 0 and unmuting sets full volume 1, so an earlier volume level is
            // not kept.
            player.setVolume(muted ? 0f : 1f);
        }
    }

    public void setMutedState(boolean muted) {
        setMuted(muted);
    }

    public void setAudioEnabled(boolean enabled) {
        setMuted(!enabled);
    }

    /** Moves the player to this position; a user's seek also resumes a paused video. */
    public boolean seekTo(int position, boolean fromUser) {
        com.sina.weibo.player.core.VideoPlayer player = getSharedPlayer();
        if (player == null) {
            return false;
        }
        // Unlike seekTo(int, int), this moves the player but not the bar, which follows on the
        // next onProgress.
        player.seekTo(position);
        if (fromUser) {
            ensurePlaying(true);
        }
        return true;
    }

    /** Plays the quality at this position of the video's quality list. */
    public void setQuality(int position) {
        List<QualityItem> items = com.weibo.planetvideo.video.definition.QualityHelper.getQualityItems(getSource(), getSharedPlayer());
        DefinitionSwitchController switcher = findController(DefinitionSwitchController.class);
        // An out-of-range position, a missing list or a missing switch controller leaves the
        // quality unchanged.
        if (items != null && position >= 0 && position < items.size() && switcher != null) {
            switcher.switchQuality(items.get(position));
        }
    }

    /**
     * Receives true when the long-press timer fires and false when cancelLongPress ends that
     * press.
     */
    public interface PressStateListener {
        void onPressStateChanged(boolean press);
    }

    /**
     * Posted on the MainThreadBus and handled by handleFullScreenEvent. skipPause defaults to
     * false, and the setter returns the event for chaining.
     */
    public static class FullScreenEvent {
        boolean fullScreen;
        boolean skipPause;

        public FullScreenEvent setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }
    }

    /**
     * Receives the new lock state from onLockClick and unlock().
     */
    public interface LockStateListener {
        void onLockChanged(boolean lock);
    }
}
