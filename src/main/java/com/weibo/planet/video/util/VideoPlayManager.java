/*
 * Keeps one shared player session, so only one video plays at a time. play puts a loading overlay
 * into the given container, resolves the playback URL (directly from PlaybackUrlCache or through a
 * background PlaybackUrlTask), then builds a VideoPlayerCore whose view sits under the overlay.
 * The manager registers itself as the player's completion, error, info, lock and control listener
 * and relays those events to the current VideoCardListener. It also tracks played time for
 * PlayStatistics records. The player view can move between the card container, the activity's
 * content view for full screen, and a new container through attachToContainer. Teardown runs
 * through stop and onLockChanged.
 */
package com.weibo.planet.video.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weibo.planet.framework.base.ApolloApplication;
import com.weibo.planet.framework.common.exttask.AsyncExecutor;
import com.weibo.planet.framework.common.exttask.ExtendedAsyncTask;
import com.weibo.planet.framework.common.network.IRequestParam;
import com.weibo.planet.framework.common.network.IRequestService;
import com.weibo.planet.framework.common.network.impl.RequestParam;
import com.weibo.planet.framework.utils.FastClickGuard;
import com.weibo.planet.framework.utils.ScreenUtils;
import com.weibo.planet.framework.utils.LogUtils;
import com.weibo.planet.framework.utils.DeviceUtils;
import com.weibo.planet.framework.utils.ClickUtils;
import com.weibo.planet.system.MainTabActivity;
import com.weibo.planet.video.player.VideoPlayerCore;
import com.weibo.planet.video.listener.PlayListener;
import com.weibo.planet.video.listener.VideoCardListener;
import com.weibo.planet.video.statistics.PlayRecord;
import com.weibo.planet.video.statistics.PlayStatistics;
import com.weibo.planet.video.mediaplayer.MediaControllerView;
import com.weibo.planet.video.mediaplayer.PlayerOptions;
import com.weibo.planet.video.model.MediaDataObject;
import com.weibo.planetvideo.R;

import java.util.HashMap;

import okhttp3.ab;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 全局唯一的视频播放器管理类，用来确保程序中只有一个视频在播放
 */
public class VideoPlayManager implements MediaControllerView.OnDisplayUpdateListener,
        MediaControllerView.ControlListener, MediaControllerView.LockListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener {
    /**
     * Created lazily by getInstance, and the static helpers reach all state through it.
     */
    private static VideoPlayManager instance;

    /**
     * 当前播放
     */

    public VideoPlayerCore player;
    /**
     * Set while a signed URL is being fetched, so pause2 and stop can cancel the fetch.
     * startPlayer sets it back to null.
     */
    private PlaybackUrlTask urlTask;
    /**
     * 当前播放的小容器
     */
    private FrameLayout container;
    private Activity activity;
    private View overlayView;
    private FrameLayout contentView;
    private VideoCardListener videoCardListener;
    private PlayType playType;
    /**
     * 底部控制区域的可见性
     */
    private boolean controlsVisible = true;
    /**
     * 是否恢复了播放
     */
    private boolean restored = false;
    /**
     * 当前播放视频所在Activity的键值
     */
    private String currentActivityKey = "";
    private MediaDataObject mediaData;
    /**
     * One MATCH_PARENT params object is reused for every view this class adds to a container or to
     * the content view.
     */
    private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    /**
     * The application context from ClickUtils, used to build each VideoLoadingView and
     * VideoPlayerCore.
     */
    private Context context = ClickUtils.getAppContext();
    private boolean fullScreen = false;
    private boolean autoDismiss = false;
    private PlayListener playListener;
    private boolean started;
    private VideoLoadingView loadingView;
    /**
     * Both maps are keyed by the media's currentUrl and last as long as the singleton. So
     * onPlayedMost and onValidPlay fire at most once per URL, even across separate plays of it.
     */
    private HashMap<String, Boolean> reportedProgressMap = new HashMap<>();
    private HashMap<String, Boolean> reportedStartMap = new HashMap<>();
    /**
     * Set by pause2 only when a playing player is paused manually. It is cleared when playback
     * un-pauses and by clearPausedFlag, and resume(true) goes ahead only while it is set.
     */
    private boolean pausedManually = false;
    /**
     * Wall-clock milliseconds when the current playing stretch began. Checks use > 0, so both the
     * initial 0 and -1 mean no stretch is open. playedTime sums the closed stretches, in
     * milliseconds, until a record is reported.
     */
    private long startTime;
    private int playedTime;

    private VideoPlayManager(){

    }

    public static VideoPlayManager getInstance(){
        if(instance == null){
            instance = new VideoPlayManager();
        }
        return instance;
    }

    /**
     * Stops only when something is playing and the given activity has the key recorded for the
     * current video; calls from other activities are only logged. setInBackground2 below follows
     * the same rule but suspends the player instead of stopping it.
     */
    public static void close2(Activity activity) {
        VideoPlayManager manager = VideoPlayManager.getInstance();
        // 如果正在播放就停止
        if (manager.isPlaying()) {
            if (isSameActivity(activity)) {
                manager.stop();
                LogUtils.debug("VideoPlayManager", "close() video key 相同");
            } else {
                LogUtils.debug("VideoPlayManager", "close() video key 不相同");
            }
        }
    }

    public static void setInBackground2(Activity activity){
        VideoPlayManager manager = VideoPlayManager.getInstance();
        if(manager.isPlaying()){
            if(isSameActivity(activity)){
                manager.suspendInBackground();
                LogUtils.debug("VideoPlayManager","setInBackground() video key 相同");
            } else {
                LogUtils.debug("VideoPlayManager", "setInBackground() video key 不相同");
            }
        }
    }

    /**
     * 判断是否是同一个Activity
     */
    public static boolean isSameActivity(Activity activity) {
        if (activity == null) {
            return false;
        } else {
            // The key joins the simple class name and the hash code: a class Foo with hash 42
            // gives "Foo42". startPlayer and attachToContainer record keys built the same way, and
            // a null activity never matches.
            String key = activity.getClass().getSimpleName() + activity.hashCode();
            return TextUtils.equals(key, getInstance().currentActivityKey);
        }
    }

    public Bitmap getCurrentFrame(){
        if(player != null){
            return player.getCurrentFrame();
        }
        return null;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public boolean isPendingPlayback() {
        // With no player this is false, so getContainer then returns the container.
        return player != null ? player.pendingPlayback : false;
    }

    public void play(MediaDataObject data, FrameLayout container,
                     VideoCardListener videoCardListener, boolean autoStart, final PlayType type, PlayListener listener, boolean fullScreen, boolean autoDismiss) {

        // Quick repeated taps return here before any state changes, so the earlier play is left as
        // it was.
        if(FastClickGuard.isFastClick()){
            return;
        }

        this.fullScreen = fullScreen;
        this.autoDismiss = autoDismiss;

        // 停止旧的播放
        if (this.videoCardListener != null) {
            // stop() sets player and videoCardListener to null. Putting the old ones back lets
            // onLockChanged(false) release the old player, send onRelease and onContainerReleased
            // to the old card, and empty the old container before the new session is set up.
            VideoPlayerCore oldPlayer = player;
            VideoCardListener oldCardListener = this.videoCardListener;
            stop();
            if (oldPlayer != null) {
                player = oldPlayer;
                this.videoCardListener = oldCardListener;
            }
            onLockChanged(false);
        }

        setPlayType(type);

        this.videoCardListener = videoCardListener;
        this.container = container;
        this.mediaData = data;
        this.activity = ClickUtils.getCurrentActivity();
        this.playListener = listener;

        // Each play gets a new overlay. Retry resolves the URL again and shows loading without
        // calling onLoadingStart, while continue goes through startPlayback, which does call it.
        // Both use the autoStart and type captured from this call.
        loadingView = new VideoLoadingView(context);
        loadingView.setLoadingListener(new VideoLoadingView.LoadingListener() {
            @Override
            public void onRetry() {
                resolveAndPlay(mediaData, VideoPlayManager.this.videoCardListener, autoStart, type);
                if(loadingView != null){
                    loadingView.showLoading();
                }
            }

            @Override
            public void onContinuePlay() {
                startPlayback(autoStart, type);
                if(loadingView != null){
                    loadingView.showLoading();
                }
            }
        });
        // The overlay is added before startPlayback, so startPlayer's child cleanup finds and
        // keeps it and inserts the player view beneath it.
        if (container != null) {
            this.container.addView(loadingView, layoutParams);
        }

        startPlayback(autoStart, type);

    }

    private void startPlayback(boolean autoStart, PlayType type) {

        // Relies on videoCardListener and loadingView being set; play sets both just before the
        // first call.
        this.videoCardListener.onLoadingStart();
        loadingView.showLoading();
        // Only AUTO is passed on to the overlay here, which makes its error panel unclickable.
        if(type == PlayType.AUTO) {
            loadingView.setPlayType(PlayType.AUTO);
        }
        resolveAndPlay(mediaData, videoCardListener, autoStart, type);

    }

    private void resolveAndPlay(final MediaDataObject data, VideoCardListener videoCardListener, final boolean autoStart, final PlayType type) {

        // 获取播放的地址
        String playbackUrl = PlaybackUrlCache.getPlayUrl(data);
        // URLs that need signing go through PlaybackUrlTask, whose result comes back into
        // startPlayer. Any other URL is stored on the media object and played at once.
        if (PlaybackUrlCache.needsSignedUrl(playbackUrl)) {
            urlTask = new PlaybackUrlTask(data, playbackUrl, autoStart, type, videoCardListener);
            AsyncExecutor.getInstance().execute(urlTask);
        } else {
            // 直接播放
            data.currentUrl = playbackUrl;

            startPlayer(data, autoStart, type, videoCardListener);

        }

    }

    private void setPlayType(PlayType type) {
        this.playType = type;
    }

    private void startPlayer(final MediaDataObject data, boolean autoStart, final PlayType type,
                             VideoCardListener videoCardListener) {
        // Any fetch has finished by now, so the handle is dropped and pause2 and stop no longer
        // try to cancel it.
        urlTask = null;
        android.support.v7.app.c acvt = ClickUtils.getCurrentActivity();
        if (acvt != null) {
            // Recorded so that isSameActivity can match later close and background calls to the
            // activity that started this video.
            currentActivityKey = acvt.getClass().getSimpleName() + acvt.hashCode();
        }

        // Only one player exists at a time, so the previous one is released before the field is
        // overwritten.
        if (player != null) {
            player.release();
        }
        player = new VideoPlayerCore(context, data, autoStart, type, videoCardListener);
        // The manager itself takes the lock, completion, control, info and error callbacks, so all
        // of them arrive in the overrides below.
        player.setLockListener((MediaControllerView.LockListener) this);
        player.setOnCompletionListener((IMediaPlayer.OnCompletionListener)this);
        player.setControlListener((MediaControllerView.ControlListener)this);
        player.setOnInfoListener((IMediaPlayer.OnInfoListener)this);
        player.setOnErrorListener((IMediaPlayer.OnErrorListener)this);
        // On prepare, this hides the overlay, starts display updates and mutes AUTO playback by
        // setting the volume to 0, then notifies the card. It reads the current field, not the
        // captured parameter, so a card swapped in by attachToContainer meanwhile receives
        // onPrepared.
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer mp) {
                LogUtils.debug("VideoPlayManager", "onPrepared");
                if (loadingView != null) {
                    loadingView.hide();
                }
                if (player != null) {
                    player.setDisplayUpdateListener((MediaControllerView.OnDisplayUpdateListener) VideoPlayManager.this);
                    if (type == PlayType.AUTO) {
                        // 设置静音
                        player.getPlayerOptions().setVolume(0.0F);
                    }
                }

                if (VideoPlayManager.this.videoCardListener != null) {
                    VideoPlayManager.this.videoCardListener.onPrepared();
                }
            }
        });
        if (container != null) {
            // 先移除当前容器中的播放view
            int chilrenCnt = container.getChildCount();
            if (chilrenCnt > 1) {
                for (int i = chilrenCnt - 1; i >= 0; i--) {
                    View child = container.getChildAt(i);
                    if (child != loadingView) {
                        if (child != null) {
                            container.removeViewAt(i);
                        }
                    }
                }
            }
            // Index 0 puts the player view underneath the overlay that play added.
            container.addView(player.getPlayerView(), 0, layoutParams);
            container.setVisibility(View.VISIBLE);
        }
    }

    public ViewGroup getContainer() {
        return isPendingPlayback() ? null : container;
    }

    @Override
    public void onLockChanged(boolean lock) {
        // 释放container和全屏activity的mediaPlayer
        if (videoCardListener != null) {
            videoCardListener.onRelease();
        }
        if (loadingView != null) {
            loadingView.reset();
            loadingView = null;
        }
        if (container != null) {
            container.removeAllViews();
        }
        if (player != null) {
            player.release();
            player = null;
        }
        if (playListener != null) {
            playListener.onVisibilityChanged(View.GONE);
            playListener = null;
        }
        loadingView = null;
        if (!lock) {
            releaseContainer();
        }
        contentView = null;
        restored = false;
        mediaData = null;
        started = false;
    }

    /**
     * 释放容器相关持有对象
     */
    public void releaseContainer() {
        // The card is told before its reference is dropped. A second call finds no listener and
        // only clears the container.
        this.container = null;
        if (videoCardListener != null) {
            videoCardListener.onContainerReleased();
            videoCardListener = null;
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        LogUtils.debug("VideoPlayManager", "onCompletion in videoplaymanager");
        if(this.player == null ){
            return;// 已经stop的情况不报。
        }
        if (player.pendingPlayback) {
            isPlayerStarted();
            player.pendingPlayback = false;
        }

        // Closes any open playing stretch before the record is built. For example, startTime 10000
        // and now 25000 add 15000 ms to playedTime.
        if(startTime > 0){
            long now = System.currentTimeMillis();
            playedTime += now - startTime;
            startTime = -1;
        }
        // The record captures duration, played time, video size, position and video info. After
        // reporting, playedTime starts again from 0 for the next play.
        PlayRecord playRecord = new PlayRecord();
        playRecord.setDuration(player.getDuration());
        playRecord.setPlayedTime(playedTime);
        playRecord.setVideoHeight(player.getVideoHeight());
        playRecord.setVideoWidth(player.getVideoWidth());
        playRecord.setCurrentPosition(player.getCurrentPosition());
        playRecord.setVideoInfo(player.getVideoInfo());
        PlayStatistics.addRecord(playRecord);

        PlayStatistics.report();
        playedTime = 0;
        player.onPlayCompleted(true, true);

        if (videoCardListener != null) {
            videoCardListener.onComplete(true);
        }
    }

    @Override
    public void onProgress(long currentPosition, long totalDuration) {
        // Fires onPlayedMost once per URL after 70% of the duration: with totalDuration 100000 ms
        // it fires at a currentPosition of 70000 or later. A URL missing from the map, or mapped
        // to false, may still report.
        if(mediaData != null && currentPosition >= totalDuration * 0.7f) {
            boolean canReport = false;
            String url = mediaData.currentUrl;
            canReport = reportedProgressMap.containsKey(url) ? !reportedProgressMap.get(url) : true;
            if(canReport) {
                reportedProgressMap.put(url, true);
                videoCardListener.onPlayedMost();
            }
        }

        // Fires onValidPlay once per URL once the position reaches 3000 ms. A map value of true
        // marks it done, and a missing entry counts as not yet reported.
        if(mediaData != null && currentPosition >= 3*1000){
            boolean canReport = false;
            String url = mediaData.currentUrl;
            canReport = reportedStartMap.containsKey(url) ? reportedStartMap.get(url) : false;
            if(!canReport) {
                reportedStartMap.put(url, true);
                videoCardListener.onValidPlay();
            }
        }

        // Every progress tick is forwarded to the card while media is set.
        if(mediaData != null){
            videoCardListener.onProgress(currentPosition, totalDuration);
        }
    }

    /**
     * 当用户点击横竖屏切换时回调，也就是当前操作是全屏或者从全屏切换到正常大小的操作
     *
     * @param lockSize 是否切换到全屏，true:全屏，false：正常大小
     */
    @Override
    public void onFullScreenChanged(boolean lockSize) {
        LogUtils.debug("VideoPlayManager", "onPageTurn");
        if(activity == null) {
            return;
        }
        // The activity's content view is looked up once and cached until onLockChanged clears it
        // or attachToContainer replaces it.
        if (contentView == null) {
            contentView = (FrameLayout) activity.findViewById(android.R.id.content);
        }
        if(contentView == null || container == null) {
            return;
        }
        if(player == null) {
            return;
        }

        player.beforeScreenChange();

        // Entering full screen hides the page's first child, then moves the player view from the
        // card container into the content view on a black background. The overlay is added after
        // the player view, so it stays on top.
        if (lockSize) {
            setFullScreenLayout(true);
            container.removeAllViews();
            player.resetControllerView(true);
            player.setFullScreen(lockSize);
            contentView.addView(player.getPlayerView(), layoutParams);
            contentView.setBackgroundColor(Color.BLACK);

            if (loadingView != null) {
                contentView.addView(loadingView, layoutParams);
            }

            // Landscape is requested only for video wider than it is tall: 1920x1080 turns the
            // screen landscape, while 1080x1920 keeps the current orientation.
            if (player.getVideoHeight() < player.getVideoWidth()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (null == player) {
                return;
            }
            if(videoCardListener!=null)
                videoCardListener.onExitFullScreen();
            // Leaving full screen reverses those steps. The page is shown again, the background
            // turns white, the views move back to the card container with the overlay on top, and
            // portrait is requested. Any overlayView is then removed and the play listener is
            // told.
            setFullScreenLayout(false);
            contentView.setBackgroundColor(Color.WHITE);
            contentView.removeView(player.getPlayerView());
            contentView.removeView(loadingView);

            player.resetControllerView(true);
            player.setFullScreen(lockSize);
            container.addView(player.getPlayerView(), layoutParams);
            if (loadingView != null) {
                container.addView(loadingView, layoutParams);
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // 去掉overlay
            removeOverlay();
            if(playListener != null) {
                playListener.onFullScreenChanged(false);
            }
        }
    }

    /**
     * Returns true only when an overlay view and the content view were both set and the overlay
     * view was removed.
     */
    private boolean removeOverlay() {

        if(overlayView != null && contentView != null){
            contentView.removeView(overlayView);
            overlayView = null;
            return true;
        }
        return false;
    }

    /**
     * show true hides the content view's first child and, on cutout or notch devices, pads the
     * left edge by the status bar height. show false restores visibility and zero padding. It is
     * called before the player view is added, so child 0 is the content's existing first child.
     * Both branches end by passing the state to MainTabActivity.instance.
     */
    private void setFullScreenLayout(boolean show) {
        if (activity == null) {
            return;
        }
        if (show) {
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            View child = contentView.getChildAt(0);
            if (child != null) {
                child.setVisibility(View.GONE);
            }
            if (DeviceUtils.hasCutout(activity) || DeviceUtils.hasNotch(activity)) {
                contentView.setPadding(ScreenUtils.getStatusBarHeight(activity), 0, 0, 0);
            }
        } else {
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            View child = contentView.getChildAt(0);
            if (child != null) {
                child.setVisibility(View.VISIBLE);
            }
            if (DeviceUtils.hasCutout(activity) || DeviceUtils.hasNotch(activity)) {
                contentView.setPadding(0, 0, 0, 0);
            }
        }
        MainTabActivity.instance.setFullScreen(show);
    }

    @Override
    public void onBackClick() {
        if (videoCardListener != null) {
            videoCardListener.onBackClick();
        }
    }

    @Override
    public void onNextClick() {
        if (videoCardListener != null) {
            videoCardListener.onNextClick();
        }
    }

    @Override
    public void onPreviousClick() {
        if (videoCardListener != null) {
            videoCardListener.onPreviousClick();
        }
    }

    /**
     * Hiding uses INVISIBLE and disables the button, so the control bar keeps its layout while
     * taps do nothing. Showing re-enables the button and sets its image again. A missing player,
     * controller or button makes this a no-op.
     */
    public void setPreviousButtonVisible(boolean visible) {
        if(player == null){
            return;
        }
        MediaControllerView controllerView = player.controllerView;
        if(controllerView == null){
            return;
        }
        ImageView btnPre = controllerView.getIvPlayPreBtn();
        if(btnPre == null){
            return;
        }
        if(!visible){
            btnPre.setVisibility(View.INVISIBLE);
            btnPre.setEnabled(false);
        } else {
            btnPre.setVisibility(View.VISIBLE);
            btnPre.setEnabled(true);
            btnPre.setImageDrawable(context.getResources().getDrawable(R.drawable.video_button_before, null));
        }

    }

    @Override
    public void onDisplayUpdate() {

    }

    @Override
    public void onPlayRequested() {
        if (player != null) {
            videoCardListener.onPlayRequested();
        }
    }

    @Override
    public void onCloseClick(boolean full) {
        LogUtils.debug("VideoPlayManager", "reset");
        if (player != null) {
            // Clearing pendingPlayback before the reset means getContainer returns the container
            // again afterwards.
            if (player.pendingPlayback) {
                isPlayerStarted();
                player.pendingPlayback = false;
            }
            player.reset(full);
        }
    }

    @Override
    public void onPlayStateChanged(boolean paused, boolean fromSlideOrClick) {
        LogUtils.debug("VideoPlayManager", "onPause");

        if(!paused){
            pausedManually = false;
        }

        if(paused) {
            if (startTime > 0) {
                long now = System.currentTimeMillis();
                playedTime += now - startTime;
                startTime = -1;
            }
        }

        if(videoCardListener != null){
            videoCardListener.onPlayStateChanged(paused, fromSlideOrClick);
        }
    }

    public void clearPausedFlag(){
        pausedManually = false;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int i1) {
        LogUtils.debug("VideoPlayManager", "arg0:" + what);
        // Once teardown has cleared the overlay, info events are ignored. Every path returns
        // false.
        if(loadingView == null) {
            return false;
        }
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                loadingView.showLoading();
                // Buffering shows the overlay and adds the time since startTime to playedTime.
                if (startTime > 0) {
                    long now = System.currentTimeMillis();
                    playedTime += now - startTime;
                }
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                loadingView.hide();
                break;
            case 704:
                // This code opens a new playing stretch the same way rendering start does, without
                // touching the overlay.
                startTime = System.currentTimeMillis();
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // On the first rendered frame, statistics are told, a stretch opens and the
                // overlay hides.
                PlayStatistics.onRenderingStart();
                LogUtils.debug("VideoPlayManager", "MEDIA_INFO_VIDEO_RENDERING_START");
                startTime = System.currentTimeMillis();
                loadingView.hide();
                break;
        }
        return false;
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int i1, String error) {
        // Any open stretch is added and then playedTime is reset to 0, so time from the failed
        // play is not carried into the next record. After that the overlay switches to its retry
        // panel, portrait is requested, keep-screen-on is turned off and the player view is
        // removed from the container.
        isPlayerStarted();
        if(startTime > 0){
            long now = System.currentTimeMillis();
            playedTime += now - startTime;
        }
        playedTime = 0;

        PlayStatistics.onError(i1, error);

        if (loadingView != null) {
            loadingView.showError();
        }
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        LogUtils.debug("VideoPlayManager", "onError in videoplaymanager");
        ScreenUtils.setKeepScreenOn(ClickUtils.getCurrentActivity(), false);
        if (null != container && null != player) {
            container.removeView(player.getPlayerView());
        }
        return true;
    }

    /**
     * 暂停播放
     */
    public void pause2(boolean manually) {
        // pausedManually changes only if the player was actually playing, so calling pause2 on a
        // paused player leaves the flag as it was. Only manual pauses close the timing stretch
        // here.
        if (player != null && player.isPlaying()) {
            this.pausedManually = manually;
        }
        if(manually && player != null){
            if(startTime > 0){
                long now = System.currentTimeMillis();
                playedTime += now - startTime;
                startTime = -1;
            }
        }

        PlayStatistics.onPause();

        LogUtils.debug("VideoPlayManager", "pause in videoplaymanager");
        if (player != null) {
            player.pause();
        } else if (mediaData != null) {
            if (urlTask != null) {
                urlTask.cancel(false);
            }
            onLockChanged(false);
            LogUtils.debug("VideoPlayManager", "pause() 中停止 逻辑");
        }
    }

    /**
     * 恢复播放
     */
    public void resume(boolean forRestore) {
        // A restore first refills the statistics session with the current media, the start play
        // time and the duration. It then resumes only if the user had paused manually. A plain
        // resume always goes ahead when a player exists, and tells the card that loading has
        // started.
        if(forRestore && mediaData != null && player != null) {
            PlayStatistics.setMediaData(mediaData);
            PlayStatistics.putExtra("startplay_time", String.valueOf(player.getStartPlayTime()));
            PlayStatistics.putExtra("duration", String.valueOf(player.getDuration()));
        }
        if(forRestore && !pausedManually){
            return;
        }
        if (player != null) {
            this.videoCardListener.onLoadingStart();
            player.resume();
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        // Reports a PlayRecord for the session, stops the player and drops both the player and the
        // card listener, leaving the container and the overlay in place. With no player but media
        // present, a pending URL fetch is cancelled and onLockChanged(false) tears everything
        // down.
        if (player != null) {
            if(startTime > 0){
                long now = System.currentTimeMillis();
                playedTime += now - startTime;
            }
            PlayRecord playRecord;
            playRecord = new PlayRecord();
            playRecord.setDuration(player.getDuration());
            playRecord.setPlayedTime(playedTime);
            playRecord.setVideoHeight(player.getVideoHeight());
            playRecord.setVideoWidth(player.getVideoWidth());
            playRecord.setCurrentPosition(player.getCurrentPosition());
            playRecord.setVideoInfo(player.getVideoInfo());
            PlayStatistics.addRecord(playRecord);
            PlayStatistics.report();
            playedTime = 0;

            player.stop();
            videoCardListener = null;
            player = null;
        } else if (mediaData != null) {
            if (urlTask != null) {
                urlTask.cancel(false);
            }
            onLockChanged(false);
            LogUtils.debug("VideoPlayManager", "close() 中停止 逻辑");
        }
    }

    public boolean isPlayerStarted() {
        return player != null ? player.isStarted() : false;
    }

    public void suspendInBackground(){
        if(player != null){
            player.suspend();
        }
    }

    public boolean isPlaying() {
        // Returns the playing state held by PlayerOptions, and false when there is no player or no
        // options.
        if (player != null) {
            PlayerOptions options = player.getPlayerOptions();
            if (options != null) {
                return options.isPlaying();
            }
        }
        return false;
    }

    public String getVideoId() {
        return mediaData != null ? mediaData.objectId : "";
    }

    public void attachToContainer(ViewGroup smallContainer, Activity activity, VideoCardListener videoCardListener,
                                  PlayType type, PlayListener listener, String objectId, boolean fullScreen, boolean autoDismiss) {

        // All three arguments are required; if any is null, the call only logs which ones are
        // missing and returns.
        if (smallContainer == null || activity == null || videoCardListener == null) {
            LogUtils.warn("VideoPlayManager", "smallContainer == null:" + (smallContainer == null) + "|activity == null:" +
                    (activity == null) + "|videoCardListener:" + (videoCardListener == null));
            return;
        }

        this.fullScreen = fullScreen;
        this.autoDismiss = autoDismiss;

        // For the same container the only action is resume(false), after the fullScreen and
        // autoDismiss flags have been updated.
        if (smallContainer == container) {
            // 和当前容器一致则恢复播放并返回
            this.resume(false);
            return;
        }

        // The player prepares for the switch before any views move.
        if (player != null) {
            player.prepareSwitchContainer();
        }

        // The player and overlay get the new type only when the play type changes; the player
        // gets the new card's listener below in any case.
        if (playType != type && player != null) {
            player.setPlayType(type);
            loadingView.setPlayType(type);
        }
        setPlayType(type);

        // Everything below needs a live player. Without one, the call only updates fullScreen,
        // autoDismiss and the play type.
        if (player != null) {
            player.setVideoCardListener(videoCardListener);
            player.resetControllerView(true);
            player.setUiLocked(true);
            type = PlayType.NORMAL;

            // The overlay is detached from whatever holds it, and the player view leaves its old
            // parent before joining smallContainer, because Android rejects adding a view that
            // already has a parent.
            ViewGroup parent = (ViewGroup) loadingView.getParent();
            if (parent != null) {
                parent.removeView(loadingView);
            }
            player.onDetachContainer();


            View player_view = player.getPlayerView();

            ViewGroup parent1 = (ViewGroup) player_view.getParent();
            if (parent1 != null) {
                parent1.removeView(player_view);
            }

            smallContainer.addView(player_view);
            // The previous card hears onContainerChanged only when a different container was set.
            // This runs before the fields switch to the new card.
            if (this.videoCardListener != null && container != null && container != smallContainer) {
                this.videoCardListener.onContainerChanged();
            }
            this.container = (FrameLayout) smallContainer;
            // 还原为竖屏
            if(this.activity != null){
                this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Keep-screen-on moves from the previous activity to the new one after portrait is
            // restored on the old one.
            ScreenUtils.setKeepScreenOn(this.activity, false);

            this.activity = activity;
            ScreenUtils.setKeepScreenOn(activity, true);
            //获取当前的Activity的Key值
            String key = activity.getClass().getSimpleName() + activity.hashCode();
            this.currentActivityKey = key;
            this.videoCardListener = videoCardListener;
            this.playListener = listener;
            // The content view is read again from the new activity so that a later full-screen
            // switch uses it.
            this.contentView = (FrameLayout) this.activity.findViewById(android.R.id.content);
        }
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    public void setControlsVisible(boolean controlsVisible) {
        this.controlsVisible = controlsVisible;
    }

    public MediaDataObject getCurrentMediaData() {
        return mediaData;
    }

    public enum PlayType {
        NORMAL, AUTO, GIF
    }

    /**
     * Carries one URL request. doInBackground runs fetchPlaybackUrl, and onPostExecute passes its
     * result to onUrlResolved, which calls the manager's startPlayer.
     */
    public class PlaybackUrlTask extends ExtendedAsyncTask {

        private MediaDataObject mediaData;
        private String label;
        private boolean autoStart;
        private PlayType playType;
        private VideoCardListener cardListener;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPlaybackUrl((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onUrlResolved((String) result);
        }

        public PlaybackUrlTask(MediaDataObject mediaData, String label, boolean autoStart, PlayType playType, VideoCardListener cardListener) {
            this.mediaData = mediaData;
            this.label = label;
            this.autoStart = autoStart;
            this.playType = playType;
            this.cardListener = cardListener;
        }

        /**
         * Returns null when media is missing or the request throws, an empty string when code is
         * not 0, and otherwise the result field (empty if absent, through optString). The label is
         * the URL from resolveAndPlay and is used as a key into urlMap for the label query
         * parameter.
         */
        protected String fetchPlaybackUrl(Void... params) {
            if (this.mediaData == null) {
                return null;
            }
            IRequestService requestService = ApolloApplication.getSysCore().getAppService(IRequestService.class);
            RequestParam.Builder requestBuilder = new RequestParam.Builder(ApolloApplication.getSysCore());
            requestBuilder.setShortUrl("api/video/show_playback_url");
            requestBuilder.addGetParam("media_id", mediaData.mid);
            requestBuilder.addGetParam("label", this.mediaData.urlMap.get(this.label));
            requestBuilder.setRequestType(IRequestParam.RequestType.GET);
            try {
                ab responseBody = requestService.request(requestBuilder.build());
                JSONObject jsonObject = new JSONObject(responseBody.g().e());
                boolean success = jsonObject.getInt("code") == 0 ? true : false;
                if (success) {
                    String result = jsonObject.optString("result");
                    return result;
                } else {
                    return "";
                }
            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
        }

        protected void onUrlResolved(String result) {
            LogUtils.debug("VideoPlayManager", "GetVideoSsigUrlTask--->result--->" + result);
            // Only a non-empty result is cached and set as currentUrl. On null or empty, the
            // player still starts with currentUrl as it already was.
            if(!TextUtils.isEmpty(result)) {
                PlaybackUrlCache.putSignedUrl(mediaData, label, result);
                this.mediaData.currentUrl = result;
            }
            startPlayer(this.mediaData, this.autoStart, this.playType, this.cardListener);
        }
    }
}
