/*
 * Hosts one feed video item: bind() stores a statistics context and the item, which loads the
 * cover and info overlays, merges statistics into the item's action log and builds a video source
 * with play params. Controllers registered once at construction run the cover, info, mute,
 * playback, progress, danmaku, auto-hide and speed-up behavior over the shared player. activate()
 * schedules autoActivate, which starts playback through the playback controller only when
 * canAutoPlay passes; deactivate() undoes that and restores the cover and info. Taps are split by
 * a 300 ms window into a single tap (play/pause, or the outside listener while inactive) and a
 * double tap (like callback). bind must run before activate, because bind creates the runnable
 * that activate posts.
 */
package com.weibo.planetvideo.video.mediaplayer;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.sina.wbs.utils.NetworkUtils;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.PlayParams;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.play.PlayParamsHelper;
import com.sina.weibo.screencast.ScreenCastManager;
import com.sina.weibo.utils.AppLog;
import com.weibo.planetvideo.danmaku.controller.DanmakuVideoController;
import com.weibo.planetvideo.feed.model.feedrecommend.AutoPlayInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.abtest.ABFacade;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.utils.BundleUtil;
import com.weibo.planetvideo.utils.VideoSourceUtils;
import com.weibo.planetvideo.video.mediaplayer.controller.AutoHideController;
import com.weibo.planetvideo.video.mediaplayer.controller.CoverImageController;
import com.weibo.planetvideo.video.mediaplayer.controller.DanmakuPlaybackController;
import com.weibo.planetvideo.video.mediaplayer.controller.DebugInfoController;
import com.weibo.planetvideo.video.mediaplayer.controller.FeedMediaController;
import com.weibo.planetvideo.video.mediaplayer.controller.FrameCaptureController;
import com.weibo.planetvideo.video.mediaplayer.controller.MuteController;
import com.weibo.planetvideo.video.mediaplayer.controller.SpeedUpController;
import com.weibo.planetvideo.video.mediaplayer.controller.VideoInfoController;
import com.weibo.planetvideo.video.playback.ActivatableDetectable;
import com.weibo.planetvideo.video.playback.PlaybackConfig;
import com.weibo.planetvideo.video.playback.PlaybackState;
import com.weibo.planetvideo.video.playback2.BackgroundPlayManager;
import com.weibo.planetvideo.video.playback2.VideoUnmuteSettings;

import java.util.Map;

import org.json.JSONObject;

/**
 * Feed播放器View
 */
public class FeedPlayerView extends PlanetPlayerView implements ActivatableDetectable {

    /**
     * Set by bind (a default context replaces null) or by setWeiboContext; supplies the session ui
     * code for play params and the extra entries merged into the action log.
     */
    private StatisticsContext weiboContext;

    /**
     * Null until bind; canAutoPlay returns false while it is null.
     */
    VideoInfo videoInfo;

    private DanmakuPlaybackController playController;

    private CoverImageController coverController;

    /**
     * True only after autoActivate has started playback; it decides whether a tap toggles play or
     * goes to clickListener, and whether deactivate does any work.
     */
    boolean activated;

    private DanmakuVideoController danmakuController;

    private SpeedUpController speedUpController;

    private AutoHideController autoHideController;

    /**
     * Created in bind as a reference to autoActivate; activate posts it and deactivate removes it.
     */
    private Runnable activateRunnable;

    private MuteController muteController;

    private VideoInfoController infoController;

    /**
     * Set in setVideoInfo when a differing source is installed; activate reads it to choose a 600
     * ms delay instead of the next loop, then clears it.
     */
    private boolean sourceChanged;  // 设置数据后是否改变了source

    private FeedMediaController progressController;

    private FeedMediaController.ProgressListener progressCallback;

    /**
     * Time of the first tap still waiting to become a single tap, or 0 when none is waiting.
     */
    private long lastClickTime;
    private Runnable singleTapRunnable;

    /**
     * Outside listener; it is called only for a single tap while the view is not activated.
     */
    private View.OnClickListener clickListener;

    /**
     * Called on a double tap.
     */
    private FeedPlayerView.LikeCallback likeCallback;

    /**
     * While the user drags, only the progress display is updated; on release the display is
     * finalized and progress and max are passed to seekByFraction, so a seek happens once per drag
     * rather than on every change.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Changes that do not come from the user, such as playback updates to the bar, are
        // ignored.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser)
                progressController.updateProgress(progress, true);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            progressController.updateProgress(seekBar.getProgress(), false);
            progressController.seekByFraction(seekBar.getProgress(), seekBar.getMax());
        }
    };

    public StatisticsContext getWeiboContext() {
        return weiboContext;
    }

    /**
     * Unlike bind, this setter also passes the context to the progress controller as its host.
     */
    public void setWeiboContext(StatisticsContext weiboContext) {
        this.weiboContext = weiboContext;
        progressController.setHost(weiboContext);
    }

    public FeedPlayerView(Context context) {
        super(context);
        initView();
    }

    public FeedPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeedPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * All three constructors call this, so every controller exists before bind or any setter runs.
     */
    private void initView() {
        setBackgroundColor(Color.BLACK);

        initControllers();
    }

    /**
     * The context is stored before setVideoInfo because that method reads it for statistics and
     * for the play params ui code.
     */
    public void bind(StatisticsContext weiboContext, VideoInfo videoInfo) {

        if (weiboContext == null) {
            this.weiboContext = new DefaultStatisticsContext(BaseApp.getAppContext());
        } else {
            this.weiboContext = weiboContext;
        }

        setVideoInfo(videoInfo);

        activateRunnable = this::autoActivate;
    }

    /**
     * Controllers are registered in a fixed order; progressController is initialized after being
     * added, and the debug controller is added only when the AB flag is on.
     */
    private void initControllers() {
        coverController = new CoverImageController();
        getControllers().addController(coverController);

        infoController = new VideoInfoController();
        getControllers().addController(infoController);

        getControllers().addNamedController("snapshot", new FrameCaptureController());

        muteController = getMuteController();
        getControllers().addController(muteController);

        playController = new DanmakuPlaybackController();
        getControllers().addController(playController);

        progressController = new FeedMediaController();
        getControllers().addController(progressController);
        progressController.init();

        danmakuController = new DanmakuVideoController(1);
        danmakuController.setSuppressed(false);
        getControllers().addController(danmakuController);

        autoHideController = new AutoHideController();
        getControllers().addController(autoHideController);

        speedUpController = new SpeedUpController();
        getControllers().addController(speedUpController);

        if (ABFacade.isEnabled("player_debug_message_enable")) {
            getControllers().addController(new DebugInfoController());
        }

        // The platform listener is set through super because this class's setOnClickListener
        // override only stores the outside listener; all taps reach handleClick.
        super.setOnClickListener(this::handleClick);
    }

    /**
     * Also forwards the listener to the progress controller when it exists.
     */
    public void setProgressCallBack(FeedMediaController.ProgressListener progressCallback) {
        this.progressCallback = progressCallback;
        if (progressController != null) {
            progressController.setSeekListener(this.progressCallback);
        }
    }

    /**
     * Stores the listener instead of installing it, so handleClick can tell single taps from
     * double taps first.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * Trace: a tap at t=1000 stores lastClickTime=1000 and posts the single tap for t=1300. A
     * second tap at t=1200 is 200 ms later (not above 300), so the pending single tap is removed,
     * lastClickTime goes back to 0 and the like callback fires. Without a second tap, onSingleTap
     * runs at t=1300. The runnable is created once and keeps the view from the first tap.
     */
    private void handleClick(View v) {
        final long clickTime = System.currentTimeMillis();

        if (clickTime - lastClickTime > 300L) {
            if (singleTapRunnable == null) {
                singleTapRunnable = () -> {
                    onSingleTap(v);
                };
            }
            postDelayed(singleTapRunnable, 300L);
            lastClickTime = clickTime;
        } else {
            if (singleTapRunnable != null) {
                lastClickTime = 0L;
                cancelSingleTap();
                onDoubleClick(v);
            }
        }
    }

    private void onSingleTap(View v) {
        // Resetting makes the next tap start a new pair instead of counting as a double tap.
        lastClickTime = 0l;
        performClick(v);
    }

    private void cancelSingleTap() {
        removeCallbacks(singleTapRunnable);
    }

    /**
     * While inactive the tap goes to the outside listener; once activated it toggles the shared
     * player based on whether the cover controller reports playing.
     */
    private void performClick(View v) {
        if (!activated) {

            if (clickListener != null) {
                clickListener.onClick(v);
            }

            return;
        }

        final VideoPlayer player = getSharedPlayer();
        if (coverController.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }

    }

    private void onDoubleClick(View v) {
        if (likeCallback != null) {
            likeCallback.onLike();
        }
    }

    public void setLikeCallback(FeedPlayerView.LikeCallback likeCallback) {
        this.likeCallback = likeCallback;
    }

    /**
     * Scaling mode follows the aspect: 720x1280 has height above width and gets mode 4; 1280x720
     * or a square frame gets mode 3. The cover is loaded with false here and with true in
     * deactivate.
     */
    private void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        if (videoInfo.getHeight() > videoInfo.getWidth()) {
            setVideoScalingMode(4);
        } else {
            setVideoScalingMode(3);
        }

        coverController.loadCover(videoInfo, false);

        infoController.bindVideoInfo(videoInfo);

        appendStatistics(weiboContext, videoInfo);

        VideoSource source = VideoSourceUtils.createVideoSource(videoInfo, canAutoPlay());
        if (source != null) {
            PlayParams playParams = source.getPlayParams();
            if (playParams == null) {
                // Without play params from the source, a "default" set is built with the session
                // ui code, or with a fixed code when there is no context.
                playParams = PlayParamsHelper.createPlayParams("default",
                        weiboContext != null ? weiboContext.getSessionLog().getUiCode() : "10001100");
            }
            source.setPlayParams(playParams);

            // The source is replaced only when it is not equal to the current one. sourceChanged
            // then makes activate wait longer before activating.
            if (!source.equals(getSource())) {
                sourceChanged = true;
                setSource(source);
            }
        }
    }

    /**
     * Returns early on a null context, a null item or an empty action log. Otherwise the log is
     * parsed as JSON, each entry of the context's statistics map with a non-empty key and value is
     * put into it, and the result is written back; with map {b:"2", c:""}, b is added and c is
     * skipped. A parse failure is printed and leaves the log unchanged.
     */
    public void appendStatistics(StatisticsContext weiboCtx, VideoInfo videoInfo) {
        if (weiboCtx == null) {
            return;
        }

        if (videoInfo == null) {
            return;
        }
        String action_log = videoInfo.getAction_log();
        if (TextUtils.isEmpty(action_log)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(videoInfo.getAction_log());
            if (weiboCtx != null && weiboCtx.getFullStatisticsInfo() != null) {
                Map<String, String> map = weiboCtx.getFullStatisticsInfo().getInfo();
                if (map != null) {
                    for (String s : map.keySet()) {
                        if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(map.get(s))) {
                            BundleUtil.putJsonValue(jsonObject, s, map.get(s));
                        }
                    }
                    // With a null map, the unchanged log is written back.
                    action_log = jsonObject.toString();
                }
            }
            videoInfo.setAction_log(action_log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Returns 0 when there is no shared player; getVideoWidth does the same.
     */
    public int getVideoHeight() {
        return getSharedPlayer() != null ? getSharedPlayer().getVideoHeight() : 0;
    }

    public int getVideoWidth() {
        return getSharedPlayer() != null ? getSharedPlayer().getVideoWidth() : 0;
    }

    /**
     * Reports true whenever a screen-cast device is selected or BackgroundPlayManager reports the
     * activity stopped; only otherwise is the texture view asked.
     */
    @Override
    public boolean isSurfaceAvailable() {
        if (ScreenCastManager.getInstance().getCurrentDevice() == null && !BackgroundPlayManager.isActivityStopped()) {
            return super.isSurfaceAvailable();
        }
        return true;
    }

    /**
     * Pending activation is removed first so repeated calls never stack. The first call after a
     * new source waits 600 ms; later calls run on the next loop, since the flag is cleared either
     * way.
     */
    @Override
    public void activate() {
        removeCallbacks(activateRunnable);
        if (sourceChanged) {
            if (activateRunnable != null) {
                postDelayed(activateRunnable, 600L);// 重新计时间
            }
        } else
            post(activateRunnable);
        sourceChanged = false;
    }

    /**
     * canAutoPlay is checked again when the runnable runs, so changes in network or blocking since
     * activate() are honored.
     */
    protected void autoActivate() {
        if (canAutoPlay()) {
            autoHideController.start();
            playController.activate();
            activated = true;

            LogUtils.log("FeedPlayerView", "activate()");
        }
    }

    /*
     * 自动播放条件
     * @return true 自动播放
     */
    private boolean canAutoPlay() {
        // Checks run in order: global block, network, controller, item, then the item's auto-play
        // mode. Mode 0 never plays, 1 always plays, 2 plays only on Wi-Fi (on mobile data it
        // returns false), and any other value returns false.
        if (PlaybackState.autoPlayBlocked) {
            return false;
        }

        // 无网络
        if (!NetworkUtils.isNetworkAvailable(BaseApp.getApp())) {
            return false;
        }

        // 初始化异常
        if (playController == null) {
            return false;
        }

        if (videoInfo == null) {
            return false;
        }

        final AutoPlayInfo autoPlayInfo = videoInfo.getAutoPlayInfo();
        if (autoPlayInfo == null) {
            AppLog.log("auto_playback", "uicode:" + weiboContext.getSessionLog().getUiCode());
            return false;
        }

        if (autoPlayInfo.autoPlay == 0) {
            return false;
        } else if (autoPlayInfo.autoPlay == 1) {
            return true;
        } else if (autoPlayInfo.autoPlay == 2) {
            if (NetworkUtils.isWifiConnected(BaseApp.getApp())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Pending activation is removed even when not activated, so an activate() whose runnable has
     * not run yet is cancelled. Only an activated view goes on to stop playback, reload the cover
     * with true, rebind the info, stop auto-hide and hide danmaku.
     */
    @Override
    public void deactivate() {
        removeCallbacks(activateRunnable);

        if (!activated)
            return;

        activated = false;

        playController.deactivate();
        if (coverController != null && videoInfo != null) {
            coverController.loadCover(videoInfo, true);
        }
        if (infoController != null && videoInfo != null) {
            infoController.bindVideoInfo(videoInfo);
        }
        if (autoHideController != null) {
            autoHideController.stop();
        }
        if (danmakuController != null) {
            danmakuController.hideDanmaku();
        }

        LogUtils.log("FeedPlayerView", "deactivate()");
    }

    /**
     * The requested mute value is applied unless the item has videoUnmute 1 and the global setting
     * is 1; then sound is always on. The applied value is kept in the static
     * PlaybackConfig.debugEnabled, shared by every view.
     */
    private MuteController getMuteController() {
        return new MuteController() {

            @Override
            public void setMuted(boolean muted) {
                if (videoInfo != null && videoInfo.getAutoPlayInfo() != null
                        && videoInfo.getAutoPlayInfo().videoUnmute == 1) {
                    if (VideoUnmuteSettings.getVideoUnmute() == 1) {
                        // 系统配置为播放有声音
                        PlaybackConfig.debugEnabled = false;
                        // The requested value is ignored here and the player is unmuted.
                        super.setMuted(PlaybackConfig.debugEnabled);
                    } else {
                        PlaybackConfig.debugEnabled = muted;
                        super.setMuted(PlaybackConfig.debugEnabled);
                    }
                } else {
                    PlaybackConfig.debugEnabled = muted;
                    super.setMuted(PlaybackConfig.debugEnabled);
                }
            }

            // When the shared player changes, the last stored value is applied again, so the new
            // player keeps the mute state.
            @Override
            public void onSharedPlayerChanged(VideoPlayer player) {
                super.onSharedPlayerChanged(player);
                // 播放环境发生了变化，处理静音业务
                this.setMuted(PlaybackConfig.debugEnabled);
            }
        };
    }

    public SeekBar.OnSeekBarChangeListener getSeekListener() {
        return seekListener;
    }

    /**
     * Both audio overrides do nothing in this view; mute state goes through muteController.
     */
    @Override
    public void setAudioEnabled(boolean enabled) {

    }

    @Override
    public void setMuted(boolean enabled) {

    }

    /**
     * 获取被监测的child view。
     * 这里给的是自己，如果自己的child View被包裹了，请返回被包裹在最外面的那个view
     *
     * @return child View of FeedPlayerView
     */
    @Override
    public View getDetectedView() {
        return this;
    }

    public interface LikeCallback {
        void onLike();
    }

}
