/*
 * Builds the video player view by stacking a set of controllers onto the inherited controller
 * list, then binds a video as a source whose type and play params depend on screen-cast state.
 * Most public methods forward to the main controller and adjust the auto-next countdown.
 * updateAutoNext drives it through the shared AutoNextState and cancelAutoNext stops it. While the
 * view is attached, a listener asks the host to play the next video when the countdown finishes.
 * The PlayerHost supplies callbacks and the statistics context, and init must run before bindVideo
 * and setPageControl because both use the controllers it creates.
 */
package com.weibo.planetvideo.video.mediaplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.screencast.ScreenCastManager;
import com.weibo.planetvideo.danmaku.controller.DanmakuVideoController;
import com.weibo.planetvideo.download.controller.CacheQualityController;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.abtest.ABFacade;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.utils.VideoSourceUtils;
import com.weibo.planetvideo.video.playlist2.PlayListChain;
import com.weibo.planetvideo.video.definition.DefinitionStateView;
import com.weibo.planetvideo.video.definition.DefinitionSwitchController;
import com.weibo.planetvideo.video.mediaplayer.controller.CountDownController;
import com.weibo.planetvideo.video.mediaplayer.controller.CoverImageController;
import com.weibo.planetvideo.video.mediaplayer.controller.DebugInfoController;
import com.weibo.planetvideo.video.mediaplayer.controller.FrameCaptureController;
import com.weibo.planetvideo.video.mediaplayer.controller.LoadingController;
import com.weibo.planetvideo.video.mediaplayer.controller.MediaControllerView;
import com.weibo.planetvideo.video.mediaplayer.controller.MiniPlayerController;
import com.weibo.planetvideo.video.mediaplayer.controller.SpeedController;
import com.weibo.planetvideo.video.mediaplayer.controller.SpeedUpController;
import com.weibo.planetvideo.video.model.AutoNextState;
import com.weibo.planetvideo.video.playback2.BackgroundPlayManager;
import com.weibo.planetvideo.video.screencast.ScreenCastConnectInfoController;

/**
 * 自定义视频播放器view，该视图包含
 * 1. 封面图{@link CoverImageController}
 * 2. 播放器结束界面{@link LoadingController}
 * 3. 自动播放下一个倒计时{@link CountDownController}
 * 4. 节目单{@link MiniPlayerController}
 */
public class YoutubePlayerView extends PlanetPlayerView {

    /**
     * Owner callbacks, read by updateAutoNext and the countdown listener and handed to several
     * controllers in setPageControl.
     */
    private PlayerHost host;

    private CoverImageController coverController; // 封面
    private MediaControllerView mainController; // 主视图
    private SpeedUpController speedUpController; // 加速
    private LoadingController endScreenController; // 结束
    private CountDownController countDownController; // 倒计时
    private DanmakuVideoController danmakuController; // 弹幕
    private ScreenCastConnectInfoController screenCastController;
    private StatisticsContext weiboContext;
    // 节目单
    private MiniPlayerController miniPlayer;
    private DefinitionStateView definitionStateView;
    private SpeedController speedController;
    private DefinitionSwitchController definitionController;
    private CacheQualityController downloadController;
    /**
     * Speed value stored when a long press starts and written back when it ends.
     */
    private float savedSpeed;

    public StatisticsContext getWeiboContext() {
        return weiboContext;
    }

    public void setWeiboContext(StatisticsContext weiboContext) {
        this.weiboContext = weiboContext;
    }

    public YoutubePlayerView(Context context, MiniPlayerController miniPlayer,
            VideoInfo videoInfo, PlayerHost host) {
        super(context);
        this.host = host;
        this.weiboContext = host.getWeiboContext();

        setBackgroundColor(Color.BLACK);

        this.miniPlayer = miniPlayer;
        // init comes first because bindVideo and setPageControl dereference the controllers it
        // creates.
        init();
        bindVideo(videoInfo);
        setPageControl(host);
        // A tap on the view itself is forwarded to the main controller.
        setOnClickListener(this::onCloseClick);
        if (weiboContext == null) {
            weiboContext = new DefaultStatisticsContext(BaseApp.getAppContext());
        }
    }

    private void onCloseClick(View v) {
        mainController.onTapped();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener added here is removed in onDetachedFromWindow, so a detached view no longer
        // calls host.playNextVideo when a countdown finishes.
        AutoNextState autoNextState = AutoNextState.getInstance();
        if (autoNextState != null) {
            autoNextState.addCountDownListener(countDownListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AutoNextState autoNextState = AutoNextState.getInstance();
        if (autoNextState != null) {
            autoNextState.removeCountDownListener(countDownListener);
        }
    }

    public void setVideo(VideoInfo model) {
        bindVideo(model);
    }

    private void init() {
        // 初始化封面
        coverController = new CoverImageController();
        getControllers().addController(coverController);

        FrameCaptureController frameCaptureController = new FrameCaptureController();
        // Registered by name, like the countdown below, so it can be looked up as snapshot.
        getControllers().addNamedController("snapshot", frameCaptureController);

        danmakuController = new DanmakuVideoController(2);
        // On hide, the main controller's onDanmakuHide runs. The null check covers a hide before
        // mainController is assigned just below.
        danmakuController.setHideListener(new DanmakuVideoController.OnHideListener() {
            @Override
            public void onHide() {
                if (mainController != null) {
                    mainController.onDanmakuHide();
                }
            }
        });
        getControllers().addController(danmakuController);

        mainController = new MediaControllerView();
        mainController.setStatisticsContext(weiboContext);
        mainController.setLockStateListener(lockStateListener);
        mainController.setPressStateListener(speedListener);
        getControllers().addController(mainController);

        // The end screen stays hidden while the screen-cast info view is attached.
        // screenCastController is read when showView runs, not when this subclass is built, and it
        // is assigned further down in init, before the constructor reaches bindVideo.
        endScreenController = new LoadingController() {
            @Override
            public void showView() {
                if (!screenCastController.isViewAttached()) {
                    super.showView();
                }
            }
        };
        getControllers().addController(endScreenController);

        // The countdown is cancelled when playback starts or the source changes, and re-evaluated
        // on buffer end.
        countDownController = new CountDownController() {
            @Override
            public void onStarted(VideoPlayer player) {
                super.onStarted(player);
                cancelAutoNext();
            }
            @Override
            public void onSourceChanged(VideoSource source) {
                super.onSourceChanged(source);
                cancelAutoNext();
            }
            @Override
            public void onBufferEnd(VideoPlayer player) {
                // updateAutoNext runs first, even while casting. The base buffer-end handling and
                // the main controller's handleBufferEnd are skipped while the cast info view is
                // attached.
                updateAutoNext(true);
                if (screenCastController.isViewAttached()) {
                    return;
                }
                super.onBufferEnd(player);
                if (mainController != null) {
                    mainController.handleBufferEnd();
                }
            }
        };
        getControllers().addNamedController("countdown", countDownController);

        screenCastController = new ScreenCastConnectInfoController();
        getControllers().addController(screenCastController);

        // The mini player is optional. Without it no playlist controller is added, and later
        // mini-player calls are skipped by null checks.
        if (miniPlayer != null) {
            getControllers().addController(miniPlayer.getVideoController());
        }
        definitionStateView = new DefinitionStateView();
        getControllers().addController(definitionStateView);

        speedController = new SpeedController();
        getControllers().addController(speedController);

        definitionController = new DefinitionSwitchController();
        getControllers().addController(definitionController);

        downloadController = new CacheQualityController();
        getControllers().addController(downloadController);

        speedUpController = new SpeedUpController();
        getControllers().addController(speedUpController);

        // The debug overlay is added only when this A/B flag is on.
        if (ABFacade.isEnabled("player_debug_message_enable")) {
            getControllers().addController(new DebugInfoController());
        }
    }

    private void bindVideo(VideoInfo info) {
        StatisticsContext context = getWeiboContext();
        ScreenCastManager screenCastManager = ScreenCastManager.getInstance();
        // currentCore picks the source type. If the statistics context is a core-change listener,
        // currentCore is true only when that context is the cast manager's current core and a
        // device is connected. Otherwise it is true whenever any device is connected. For example,
        // a listener context that is not the core, with a device connected, gives false and type
        // video.
        boolean currentCore = false;
        if (context instanceof ScreenCastManager.OnCoreChangeListener) {
            currentCore = screenCastManager.getCore() == context;
            boolean deviceConnecting = screenCastManager.getCurrentDevice() == null;
            if (!currentCore || deviceConnecting) {
                currentCore = false;
            } else {
                currentCore = true;
            }
        } else {
            currentCore = screenCastManager.getCurrentDevice() != null;
        }
        VideoSource source = VideoSourceUtils.createVideoSourceWithType(info,
                false, currentCore ? "screencast_player_type" : "video");
        // With a null source, setSource is not called, but the cover, controls, mini player and
        // loading view are still updated with the new info.
        if (source != null) {
            // Params come from the most recently registered manager, so a connected cast device
            // and that manager's fullscreen flag decide the scene.
            source.setPlayParams(YoutubePlayManager.getInstance().getCurrentPlayParams());
            setSource(source);
        }

        coverController.loadCover(info, false);
        mainController.showView();
        if (miniPlayer != null) {
            miniPlayer.bindVideoInfo(info);
        }
        endScreenController.showLoading();
    }

    /**
     * Hands the host to each controller that calls back into the page. It runs after init and
     * bindVideo in the constructor.
     */
    private void setPageControl(PlayerHost host) {
        mainController.setPlayerHost(host);
        countDownController.setPlayer(host);
        if (miniPlayer != null) {
            miniPlayer.setPageControl(host);
        }
        screenCastController.setPlayerCallback(host);
        downloadController.setContextProvider(host);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mainController.onPlayerSizeChanged(w, h, oldw, oldh);
    }

    public int getVideoHeight() {
        // Both size getters return 0 when no shared player is attached.
        return getSharedPlayer() != null ? getSharedPlayer().getVideoHeight() : 0;
    }

    public int getVideoWidth() {
        return getSharedPlayer() != null ? getSharedPlayer().getVideoWidth() : 0;
    }

    public void setControlsVisible(boolean visible) {
        mainController.setControlsVisible(visible);
    }

    public void setQualityIndex(int index) {
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        mainController.pauseVideo(enabled);
        cancelAutoNext();
    }

    @Override
    public void setMuted(boolean muted) {
        mainController.ensurePlaying(muted);
        updateAutoNext(false);
    }

    public void lockControls() {
        mainController.lockControls();
    }

    /**
     * Releases the main controller, cancels any countdown, then removes every controller from the
     * list.
     */
    public void release() {
        mainController.release();
        cancelAutoNext();
        getControllers().clearControllers();
    }

    public boolean dismissControls() {
        // Same as toggleControls(false).
        return toggleControls(false);
    }

    public boolean toggleControls(boolean showImmediately) {
        boolean shown = mainController.toggleControls(showImmediately);
        // When the controls become visible, the cast status is refreshed, the definition and speed
        // panels are closed, and an attached countdown is reloaded.
        if (shown) {
            if (screenCastController.isViewAttached()) {
                screenCastController.refreshStatus();
            }
            if (definitionController.isViewAttached()) {
                definitionController.hideView();
            }
            if (speedController.isViewAttached()) {
                speedController.hideView();
            }
            if (countDownController.isViewAttached()) {
                countDownController.reloadCountDown();
            }
        }
        return shown;
    }

    public void setPrevEnabled(boolean enabled) {
        mainController.setPrevEnabled(enabled);
    }

    public void setNextEnabled(boolean enabled) {
        mainController.setNextEnabled(enabled);
    }

    public void setDragging(boolean dragging) {
        // Auto-next and the overlays are updated before the player check, so they react to the
        // drag even without a player.
        updateAutoNext(false);
        countDownController.setControlVisible(dragging);
        if (miniPlayer != null) {
            miniPlayer.setDragging(dragging);
        }
        danmakuController.applyVisibility(dragging);
        screenCastController.updateMuteState(dragging);
        VideoPlayer player = getSharedPlayer();
        if (player == null) {
            return;
        }
        // While dragging, mode 4 applies when progress is at most 0.7 of the duration. Past that,
        // mode 4 applies only when progress is within 0.05 of the view's width/height ratio, and
        // otherwise the mode is left as it was. Example: duration 100000 and position 80000 give
        // 0.8, and a 1080x1350 view also gives 0.8, so the diff is 0 and mode 4 is set. A zero
        // duration skips both checks.
        if (dragging) {
            int duration = player.getDuration();
            int position = getSharedPlayer().getCurrentPosition();
            if (duration > 0 && ((float) position / duration) <= 0.7) {
                setVideoScalingMode(4);
            } else {
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                if (duration > 0 && height > 0) {
                    float ratio1 = (float) position / duration;
                    float ratio2 = (float) width / height;
                    float diff = Math.abs(ratio1 - ratio2);
                    if (diff < 0.05f) {
                        setVideoScalingMode(4);
                    }
                }
            }
        } else {
            // After dragging ends, the current manager's scene chooses mode 4 in PIP and mode 3
            // otherwise.
            if (YoutubePlayManager.getInstance().isPip()) {
                setVideoScalingMode(4);
            } else {
                setVideoScalingMode(3);
            }
        }
    }

    /**
     * Touch-down point, kept between events for the slop check.
     */
    private int downX, downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        boolean isIntercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                isIntercept = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepts once the finger moves more than 20dp from the down point on either
                // axis. Example: at 3 px per dp the slop is 60px, so a down at (100,100) followed
                // by a move to (170,100) is intercepted. Down, up and any other action return
                // false.
                int scaledTouchSlop = KeyboardUtils.dpToPx(20.0F);
                if (Math.abs(x - downX) > scaledTouchSlop || Math.abs((y - downY)) > scaledTouchSlop) {
                    isIntercept = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                isIntercept = false;
                break;
        }
        return isIntercept;
    }

    /**
     * Danmaku is suppressed while the controls are locked and restored on unlock.
     */
    MediaControllerView.LockStateListener lockStateListener = new MediaControllerView.LockStateListener() {
        @Override
        public void onLockChanged(boolean isLocked) {
            if (danmakuController != null) {
                danmakuController.setSuppressed(isLocked);
            }
        }
    };

    private MediaControllerView.PressStateListener speedListener = new MediaControllerView.PressStateListener() {
        @Override
        public void onPressStateChanged(boolean isPressed) {
            setSpeedBoost(isPressed);
        }
    };

    /**
     * A press runs at twice the saved value, vibrates for 50 ms and shows the speed-up view.
     * Release restores the value saved on the press. Nothing happens without a prepared player.
     */
    private void setSpeedBoost(boolean isPressed) {
        VideoPlayer player = getSharedPlayer();
        if (player == null || !player.isPrepared()) {
            return;
        }
        if (isPressed) {
            savedSpeed = player.getVolume();
            player.setSpeed(savedSpeed * 2.0f);
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
            speedUpController.showView();
        } else {
            player
                    .setSpeed(savedSpeed);
            speedUpController.hideView();
        }

    }

    /**
     * Callbacks the view needs from its owner. In this view, isAutoNextAllowed gates the
     * countdown, playNextVideo runs when it finishes, and getWeiboContext seeds the statistics
     * context.
     */
    public interface PlayerHost {
        void onPlayStateChanged(boolean playing, int reason, boolean isUserOperation);

        void onPlayerDestroy();

        VideoInfo getCurrentVideo();

        PlayListChain getPlayListChain();

        void closePlayer();

        void playNextVideo();

        boolean isAutoNextAllowed();

        void onPlayRequested();

        float getVideoRatio();

        StatisticsContext getWeiboContext();
    }

    /**
     * Passing true applies the host's isAutoNextAllowed check; buffer end passes true, while
     * setMuted and setDragging pass false. Nothing runs unless a shared player exists, reports
     * isMuted and the activity is not stopped. An attached end screen also stops it.
     */
    public void updateAutoNext(boolean justDefiner) {
        if (getSharedPlayer() != null && getSharedPlayer().isMuted() && !BackgroundPlayManager.isActivityStopped()) {
            if (endScreenController.isViewAttached()) {
                return;
            }
            // When the host disallows auto-next, the countdown is hidden, the main controller is
            // notified, and the shared state is left untouched.
            if (justDefiner && host != null && !host.isAutoNextAllowed()) {
                countDownController.hideView();
                if (mainController != null) {
                    mainController.onAutoNextDisabled();
                }
                return;
            }

            // 倒计时没有隐藏
            if (countDownController != null) {
                // An attached countdown view that is not showing its countdown is refreshed before
                // the shared state handles the countdown.
                if (countDownController.isViewAttached()) {
                    if (!countDownController.isCountDownVisible()) {
                        countDownController.refreshVisibility();
                    }
                }
            }

            // Each use of AutoNextState.getInstance in this view checks for null first.
            AutoNextState autoNextState = AutoNextState.getInstance();
            if (autoNextState != null) {
                autoNextState.handleCountDown();
            }
        }
    }

    private void cancelAutoNext() {
        AutoNextState autoNextState = AutoNextState.getInstance();
        if (autoNextState != null) {
            autoNextState.cancelCountDown();
        }
    }

    /**
     * Only a finished countdown acts, by asking the host for the next video; cancel, start and
     * progress are ignored here.
     */
    private AutoNextState.CountDownListener countDownListener = new AutoNextState.CountDownListener() {
        @Override
        public void onCountDownFinish() {
            host.playNextVideo();
        }

        @Override
        public void onCountDownCancel() {
        }

        @Override
        public void onCountDownStart() {
        }

        @Override
        public void onCountDownProgress(int index, int duration) {
        }
    };

    public boolean seekToPosition(int position) {
        // Returns false when there is no main controller.
        return mainController != null ? mainController.seekTo(position, true) : false;
    }

    public boolean isPlayingNow() {
        return mainController == null ? false : mainController.isPlayingNow();
    }

    public void setPlayerQuality(int position) {
        if (mainController == null) {
            return;
        }
        mainController.setQuality(position);
    }

    public void showScreenCastTip() {
        // Acts only while the cast info view is attached.
        if (screenCastController.isViewAttached()) {
            screenCastController.disconnect(2);
        }
    }

    @Override
    public boolean shouldKeepPlaying() {
        // Playback continues while a cast device is connected or the activity is stopped;
        // otherwise the base class decides.
        if (ScreenCastManager.getInstance().getCurrentDevice() != null
                || BackgroundPlayManager.isActivityStopped()) {
            return true;
        }
        return super.shouldKeepPlaying();
    }

    public void showLoading() {
        if (mainController != null) {
            mainController.showLoading();
        }
    }

    public void hideLoading() {
        if (mainController != null) {
            mainController.hideLoading();
        }
    }

    public void setMutedState(boolean newState) {
        if (mainController != null) {
            mainController.setMutedState(newState);
        }
    }
}
