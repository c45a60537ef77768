/*
 * Shows a full-screen cast control panel over the player while the video plays on a remote device,
 * and drives that device through the shared VideoPlayer. A cast session starts either from
 * onSourceChanged, which picks up the manager's current device, or from onDeviceSelected, which
 * connects to a first device or switches to another one. Connecting, switching, changing quality
 * and disconnecting all release the current playback and then call refreshPlayParams. That method
 * swaps the source between casting params and the saved original params, then stops playback.
 * connectStatus moves from CONNECTING to CONNECT_SUCCESS in onStarted, and to CONNECT_FIAL or
 * DISCONNECT from cast events or network broadcasts. showView registers the cast listener, the
 * network receiver and the bus subscription, and hideView drops all three.
 */
package com.weibo.planetvideo.video.screencast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.PlayParams;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.play.PlayParamsHelper;
import com.sina.weibo.player.ui.VideoController;
import com.sina.weibo.screencast.CastEventListener;
import com.sina.weibo.screencast.ScreenCastCore;
import com.sina.weibo.screencast.ScreenCastManager;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.sina.weibo.videolog.VideoLogDispatcher;
import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.event.VisibilityEvent;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.utils.AppConstants;
import com.weibo.planetvideo.utils.VideoSourceUtils;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.video.definition.DefinitionSwitchController;
import com.weibo.planetvideo.video.definition.QualityItem;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayManager;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayerView;
import com.weibo.planetvideo.video.mediaplayer.controller.FrameCaptureController;
import com.weibo.planetvideo.video.mediaplayer.controller.LoadingController;
import com.weibo.planetvideo.video.mediaplayer.controller.MediaControllerView;

/**
 * Panel UI callbacks, player callbacks, cast events and network broadcasts all read and write the
 * same device and status fields declared below.
 */
public class ScreenCastConnectInfoController extends VideoController {
    /**
     * Statuses pushed to the panel; CONNECTING is the start value and is also restored by
     * updateDeviceView and hideView.
     */
    public enum ConnectStatus {
        CONNECTING, CONNECT_SUCCESS, CONNECT_FIAL, DISCONNECT, STOP
    }

    private ScreenCastConnectInfoView connectView;
    private YoutubePlayerView.PlayerHost playerCallback;
    /**
     * The device this controller is casting to; null means no session, which makes
     * onDeviceSelected connect rather than switch and makes the network receiver ignore
     * broadcasts.
     */
    private LelinkServiceInfo connectedDevice;
    private NetworkChangeReceiver networkReceiver;
    /**
     * Params in use before casting params replaced them; refreshPlayParams puts them back when
     * cast mode ends.
     */
    private PlayParams originalPlayParams;
    /**
     * Guards the bus registration because showView can run more than once before hideView.
     */
    boolean registeredToBus = false;
    /**
     * Set by connectDevice so that the following onSourceChanged skips the blur reset and action
     * report that connectDevice has already done.
     */
    boolean pendingFirstConnect;
    /**
     * Gates seek drag and release (CONNECT_SUCCESS only) and the retry click (CONNECT_FIAL only).
     */
    private ConnectStatus connectStatus = ConnectStatus.CONNECTING;

    @Override
    public View createView(Context context) {
        connectView = new ScreenCastConnectInfoView(context);
        // Routes panel input either to the shared player or to the sibling MediaControllerView.
        connectView.setListener(new ScreenCastConnectInfoView.ControlListener() {
            @Override
            public void onSeekProgress(int progress) {
                VideoPlayer player = getSharedPlayer();
                if (player != null) {
                    // The seek bar works in per-mille, 0 to 1000; with a duration of 120000 ms,
                    // progress 250 gives 30000. The long cast keeps duration times 1000 from
                    // overflowing int. This path only updates the texts and never seeks.
                    int next = (int) ((long) getDuration() * progress / 1000);
                    if (connectView != null) {
                        connectView.setSeekPositionText(next, getDuration());
                        connectView.setCurrentPostionText(DateUtils.formatDuration(next));
                    }
                }
            }

            @Override
            public void onSeekDrag(int progress) {
                // Drag and release act only once the device is playing; before that, input is
                // ignored.
                if (connectStatus != ConnectStatus.CONNECT_SUCCESS) {
                    return;
                }
                VideoPlayer player = getSharedPlayer();
                if (player != null) {
                    int duration = getDuration();
                    // Here progress counts 100 ms steps relative to the current position; position
                    // 50000 and progress -30 give 47000, clamped to the range 0 to duration.
                    int next = player.getPlaybackPosition() + progress * 100;
                    int pos = Math.min(duration, Math.max(0, next));
                    if (connectView != null) {
                        connectView.setProgress(pos, duration);
                        connectView.setSeekPositionText(pos, duration);
                    }
                }
            }

            @Override
            public void onSeekRelease(int progress) {
                if (connectStatus != ConnectStatus.CONNECT_SUCCESS) {
                    return;
                }
                VideoPlayer player = getSharedPlayer();
                if (player != null) {
                    int duration = getDuration();
                    int next = player.getPlaybackPosition() + progress * 100;

                    int pos = Math.min(duration, Math.max(0, next));

                    if (connectView != null) {
                        connectView.setProgress(pos, duration);
                        connectView.setConnectStatus(connectStatus);
                    }
                    // The actual seek happens only on release; drag just previews the position on
                    // the bar.
                    player.seekTo(pos);
                }
            }

            @Override
            public boolean isSlideEnabled() {
                // Sliding is allowed only while the local media controller reports that it is
                // playing.
                return isMediaControllerPlaying();
            }

            @Override
            public void onSeekStop(SeekBar seekBar) {
                VideoPlayer player = getSharedPlayer();
                if (player != null) {
                    // Converts the bar's per-mille value to milliseconds the same way
                    // onSeekProgress does, then seeks.
                    int progress = (int) ((long) getDuration() * seekBar.getProgress() / 1000);
                    player.seekTo(progress);
                    if (connectView != null) {
                        connectView.setCurrentPostionText(DateUtils.formatDuration(progress));
                        connectView.setConnectStatus(connectStatus);
                    }
                }
            }

            @Override
            public void onPlayPauseClick() {
                if (getSharedPlayer() != null) {
                    // The button state is flipped before the player call so the panel reflects the
                    // click immediately.
                    if (isPlaying()) {
                        if (connectView != null) {
                            connectView.setPlaying(false);
                        }
                        getSharedPlayer().pause();
                    } else {
                        if (connectView != null) {
                            connectView.setPlaying(true);
                        }
                        getSharedPlayer().start();
                    }
                }
            }
            @Override
            public void onFullscreenClick() {
                // Toggles the media controller between play and pause, then mirrors its new state
                // into the fullscreen and status icons.
                MediaControllerView mediaControllerView = getPlayerController();
                if (mediaControllerView != null) {
                    if (mediaControllerView.isPlayingNow()) {
                        mediaControllerView.pause();
                    } else {
                        mediaControllerView.play();
                    }
                    if (connectView != null) {
                        connectView.setFullscreen(mediaControllerView.isPlayingNow());
                        connectView.setConnectStatusIcon(connectStatus, mediaControllerView.isPlayingNow());
                    }
                }
            }
            @Override
            public void onBackClick() {
                if (playerCallback != null) {
                    playerCallback.onPlayRequested();
                }
            }

            @Override
            public void onConnectStatusClick() {
                // Retry works only from a failed state: it reconnects the same device, resets the
                // panel to CONNECTING and rebuilds the params.
                if (connectStatus == ConnectStatus.CONNECT_FIAL) {
                    ScreenCastManager.getInstance().connect(connectedDevice);
                    updateDeviceView();
                    refreshPlayParams();
                }
            }

            @Override
            public void onDefinitionClick() {
                MediaControllerView mediaControllerView = getPlayerController();
                if (mediaControllerView != null) {
                    mediaControllerView.onDefinitionClicked();
                }
            }

            @Override
            public void onQuitClick() {
                // Reason 0 goes through the non-2 branch of disconnect, which drops the device and
                // rebuilds local params.
                disconnect(0);
            }

            @Override
            public void onHelpClick() {
                MediaControllerView mediaControllerView = getPlayerController();
                if (mediaControllerView != null) {
                    // When the video is playing in fullscreen, the host's onPlayRequested runs
                    // first, then the help page opens in a top-level browser.
                    if (mediaControllerView.isPlayingNow() && YoutubePlayManager.getInstance().isFullscreen() && playerCallback != null) {
                        playerCallback.onPlayRequested();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("url", AppConstants.leboH5Url);
                    bundle.putBoolean("key_is_top_browser", true);
                    PageNavigator.openBrowser(new DefaultStatisticsContext(BaseApp.getApp()), bundle);
                }
            }

            @Override
            public void onChangeDeviceClick() {
                MediaControllerView mediaControllerView = getPlayerController();
                if (mediaControllerView != null) {
                    mediaControllerView.openCastPanel();
                }
            }
        });
        return connectView;
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        // The panel fills the whole player container.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onSourceChanged(VideoPlayer player, VideoSource source) {
        super.onSourceChanged(player, source);
        ScreenCastManager manager = ScreenCastManager.getInstance();
        LelinkServiceInfo device = manager.getCurrentDevice();
        // playerCallback must be set through setPlayerCallback before a source arrives, because it
        // is used here without a null check.
        StatisticsContext weiboContext = playerCallback.getWeiboContext();
        // If the host context is a core-change listener, the panel shows only when that context is
        // the manager's current core, so a page that does not own the cast stays local; otherwise
        // any current device is enough.
        boolean shouldStartCastView = weiboContext instanceof ScreenCastManager.OnCoreChangeListener ?
                manager.getCore() == weiboContext && device != null : device != null;
        if (shouldStartCastView) {
            connectedDevice = device;
            showView();
            updateDeviceView();
            if (pendingFirstConnect) {
                // connectDevice 已处理过本次连接
                pendingFirstConnect = false;
            } else {
                if (connectView != null) {
                    connectView.setBlurBackground(false, null, getSource());
                }
                // A source change that connectDevice did not cause still reports the action for
                // the active device.
                VideoLogDispatcher.reportAction(player, connectedDevice.getName());
            }
        }
    }

    private boolean isMediaControllerPlaying() {
        MediaControllerView mediaControllerView = getPlayerController();
        return mediaControllerView != null && mediaControllerView.isPlayingNow();
    }

    /**
     * Resets the panel to CONNECTING with controls hidden until onStarted flips it to
     * CONNECT_SUCCESS. It does nothing when there is no device or no view.
     */
    private void updateDeviceView() {
        if (connectedDevice != null) {
            if (connectView != null) {
                connectView.setDeviceName(connectedDevice.getName());
                connectStatus = ConnectStatus.CONNECTING;
                connectView.setConnectStatus(connectStatus);
                connectView.setPlaying(false);
                VideoPlayer player = getSharedPlayer();
                if (player != null) {
                    connectView.setProgress(player.getPlaybackPosition(), getDuration());
                }
                connectView.setFullscreen(isMediaControllerPlaying());
                connectView.setPlayerControllerVisible(false);
                connectView.setConnectStatusIcon(connectStatus, isMediaControllerPlaying());
                connectView.setDefinition(getSource(), getSharedPlayer());
            }
        }
    }

    /**
     * Returns the player's duration in ms. When the player reports 0, it falls back to the
     * VideoInfo origin duration in seconds times 1000, so 95.5 gives 95500. It returns 0 when
     * there is no player.
     */
    public int getDuration() {
        VideoPlayer player = getSharedPlayer();
        if (player != null) {
            int heightValue = player.getPlaybackDuration();
            return (heightValue == 0 && getSource() != null) ? (int)(getSource().getBusinessInfo(
                    "video_blog", VideoInfo.class).getOriginDuration() * 1000.0) : heightValue;
        }
        return 0;
    }

    /**
     * Re-syncs the fullscreen and status icons from the media controller's current play state.
     */
    public void refreshStatus() {
        if (connectView != null) {
            connectView.setFullscreen(isMediaControllerPlaying());
            connectView.setConnectStatusIcon(connectStatus, isMediaControllerPlaying());
        }
    }

    private MediaControllerView getPlayerController() {
        return findController(MediaControllerView.class);
    }

    /**
     * Ignores null and the device already in use, as judged by ScreenCastCore.isSameDevice. A
     * first device is connected; a different one while casting is switched to.
     */
    public void onDeviceSelected(LelinkServiceInfo device) {
        if (device == null || ScreenCastCore.isSameDevice(device, connectedDevice)) {
            return;
        }
        if (connectedDevice == null) {
            connectDevice(device);
        } else {
            switchDevice(device);
        }
    }

    /**
     * The order matters: the device and pending flag are set before showView and onSourceChanged
     * run. The blur frame is captured before release() stops local playback, and the params are
     * rebuilt only after connect.
     */
    private void connectDevice(final LelinkServiceInfo device) {
        if (device == null) {
            return;
        }
        connectedDevice = device;
        pendingFirstConnect = true;
        showView();
        updateDeviceView();
        if (connectView != null) {
            connectView.setBlurBackground(true, getBlurBitmap(), getSource());
        }
        VideoPlayer player = getSharedPlayer();
        if (player != null) {
            // The option is set before release() so it is already in place for that release.
            player.setOption("flag_not_upload", true);
        }
        release();
        ScreenCastManager.getInstance().connect(connectedDevice);
        if (player != null && connectedDevice != null) {
            VideoLogDispatcher.reportAction(player, connectedDevice.getName());
        }
        refreshPlayParams();
    }

    /**
     * Also reused by the network receiver to reconnect the same device, in which case the old and
     * new device are one and the same.
     */
    private void switchDevice(final LelinkServiceInfo device) {
        if (device == null) {
            return;
        }

        VideoPlayer sharedPlayer = getSharedPlayer();
        if (sharedPlayer != null) {
            sharedPlayer.setOption("flag_not_upload", true);
        }
        release();
        if (sharedPlayer != null && connectedDevice != null) {
            // The casting report is tied to the old device before it is replaced.
            VideoLogDispatcher.reportCasting(sharedPlayer, connectedDevice.getName());
        }
        // The runnable reads connectedDevice when it runs, 500 ms later, so it disconnects
        // whatever device is current at that moment before adopting the new one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenCastManager.getInstance().disconnect(connectedDevice);
                connectedDevice = device;
                updateDeviceView();
                ScreenCastManager.getInstance().connect(connectedDevice);
                refreshPlayParams();
            }
        }, 500);
    }

    /**
     * Saves the choice under a Wi-Fi or mobile key. displayQuality 0 only records the choice and
     * refreshes the label without reloading. Any other value marks switching and records the
     * choice; when a track exists, it repoints the source and releases and rebuilds so playback
     * reloads.
     */
    public void changeQuality(QualityItem quality) {
        if (quality != null && getSource() != null) {
            PlayParamsHelper.saveSelectedQuality(NetUtils.isWifi(BaseApp.getApp()), quality.displayQuality);
            if (quality.displayQuality == 0) {
                PlayParams playParams = getSource().getPlayParams();
                if (playParams != null) {
                    playParams.userSelectedQuality = quality.displayQuality;
                }
                if (connectView != null) {
                    connectView.setDefinition(getSource(), getSharedPlayer());
                }
            } else {
                setSwitching(true);
                VideoPlayer sharedPlayer = getSharedPlayer();
                if (sharedPlayer != null) {
                    sharedPlayer.setOption("player_stop_cause", "stop_on_changing_definition");
                    sharedPlayer.setVideoSize(8, 2);
                }
                PlayParams playParams = getSource().getPlayParams();
                if (playParams != null) {
                    playParams.userSelectedQuality = quality.displayQuality;
                }
                if (quality.track != null) {
                    getSource().setPlayTrack(quality.track);
                    getSource().setPath(quality.track.videoUrl);
                    release();
                    refreshPlayParams();
                }
            }
        }
    }

    /**
     * Cast mode is decided by the manager's current device, not by connectedDevice. The cached
     * quality choices are removed first so they are built again for the new params.
     */
    private void refreshPlayParams() {
        VideoSource source = getSource();
        if (source == null) {
            return;
        }
        source.removeBusinessInfo("quality_choices");
        VideoInfo info = source.getBusinessInfo("video_blog", VideoInfo.class);
        boolean isScreenCastMode = ScreenCastManager.getInstance().getCurrentDevice() != null;
        if (isScreenCastMode) {
            source.setVideoType("screencast_player_type");
            source.putBusinessInfo("media_info", VideoSourceUtils.createGeneralMediaInfo(info));
            PlayParams currentPlayParams = source.getPlayParams();
            // The original params are saved only when the current ones are not already casting
            // params, so repeated refreshes in one session keep the pre-cast params; null current
            // params are saved as null.
            if (currentPlayParams == null || !TextUtils.equals("casting", currentPlayParams.scene)) {
                originalPlayParams = currentPlayParams;
                source.setPlayParams(YoutubePlayManager.getInstance().buildPlayParams(YoutubePlayManager.PlayScene.CASTING));
            }
        } else {
            source.setVideoType("video");
            source.putBusinessInfo("media_info", VideoSourceUtils.createMediaInfo(info));
            // Restores whatever was saved, which is null if cast mode never replaced the params.
            source.setPlayParams(originalPlayParams);
        }
        // Playback is stopped after the swap. connectView is used without a null check here, so
        // createView must have run first.
        stopPlayback();
        connectView.setDefinition(source, getSharedPlayer());
    }

    @Override
    public void onProgress(VideoPlayer player, int progress, int duration) {
        super.onProgress(player, progress, duration);
        if (!isViewAttached()) {
            return;
        }
        // While the user is dragging, the view's seeking flag suppresses player progress so the
        // bar does not jump back.
        if (connectView != null && !connectView.seeking) {
            connectView.setProgress(progress, duration);
        }
    }

    @Override
    public void onStarted(VideoPlayer player) {
        super.onStarted(player);
        if (!isViewAttached()) {
            return;
        }
        if (connectView != null) {
            // This is the only place CONNECT_SUCCESS is set; it enables seeking and shows the
            // player controls on the panel.
            connectStatus = ConnectStatus.CONNECT_SUCCESS;
            connectView.setPlaying(isPlaying());
            connectView.setConnectStatus(connectStatus);
            connectView.setConnectStatusIcon(connectStatus, isMediaControllerPlaying());
            connectView.setPlayerControllerVisible(true);
            VideoSource videoSource = player.getVideoSource();
            connectView.setDefinition(videoSource, player);
        }
    }

    @Override
    public void onPaused(VideoPlayer player) {
        super.onPaused(player);
        if (!isViewAttached()) {
            return;
        }
        if (connectView != null) {
            connectView.setPlaying(isPlaying());
        }
    }
    @Override
    public void onError(VideoPlayer player, int code, int extra, String msg) {
        super.onError(player, code, extra, msg);
    }
    @Override
    public void onBufferEnd(VideoPlayer player) {
        super.onBufferEnd(player);
        if (!isViewAttached()) {
            return;
        }
        // At buffer end the host is asked for the next video, the media controls are reset and the
        // definition switcher is hidden.
        if (playerCallback != null) {
            playerCallback.playNextVideo();
        }
        MediaControllerView mediaControllerView = getPlayerController();
        if (mediaControllerView != null) {
            mediaControllerView.resetControls();
        }
        DefinitionSwitchController definitionSwitchController = findController(DefinitionSwitchController.class);
        if (definitionSwitchController != null) {
            definitionSwitchController.hideView();
        }
    }

    @Override
    public void onCompleted(VideoPlayer player) {
        super.onCompleted(player);
    }

    @Override
    public void showView() {
        super.showView();
        // Marks the manager as bound and, when the host context is a core-change listener, makes
        // it the manager's core before the listeners are attached.
        ScreenCastManager.getInstance().setBound(true);
        StatisticsContext context = playerCallback.getWeiboContext();
        if (context instanceof ScreenCastManager.OnCoreChangeListener) {
            ScreenCastManager.getInstance().setCore((ScreenCastManager.OnCoreChangeListener) context);
        }
        if (!registeredToBus) {
            MainThreadBus.getInstance().register(this);
            registeredToBus = true;
        }
        ScreenCastManager.getInstance().addCallback(screenCastListener);
        registerNetworkReceiver();
    }
    @Override
    public void hideView() {
        super.hideView();
        // Clearing the device means a later onDeviceSelected goes through connectDevice again.
        connectedDevice = null;
        connectStatus = ConnectStatus.CONNECTING;
        ScreenCastManager.getInstance().removeCallback(screenCastListener);
        unregisterNetworkReceiver();
        ScreenCastManager.getInstance().setBound(false);
        // The flag keeps unregister from running on a bus that this controller never joined.
        if (registeredToBus) {
            MainThreadBus.getInstance().unregister(this);
            registeredToBus = false;
        }
    }
    @Override
    public void detach() {
        // hideView is the only place that drops the cast callback, the network receiver and the
        // bus registration, so detaching an attached view has to go through it, while the view
        // still counts as attached.
        if (isViewAttached()) {
            hideView();
        }
        super.detach();
    }

    public void setPlayerCallback(YoutubePlayerView.PlayerHost callback) {
        this.playerCallback = callback;
    }
    /**
     * Reacts to cast core events for the session shown in the panel; text messages are ignored.
     */
    private CastEventListener screenCastListener = new CastEventListener() {
        @Override
        public void onMessage(String msg) {

        }

        @Override
        public void onEvent(int code, Object extra) {
            switch (code) {
                case ScreenCastCore.EVENT_DEVICE_CONNECTE_ERROR:
                    // A connection error marks the panel failed and then falls through to the same
                    // disconnect(1) path used when playback stops.
                    connectStatus = ConnectStatus.CONNECT_FIAL;
                    if (connectView != null) {
                        connectView.setConnectStatus(connectStatus);
                    }
                    // no break
                case ScreenCastCore.EVENT_PLAY_STOP:
                    disconnect(1);
                    break;
                case ScreenCastCore.EVENT_DEVICE_DISCONNECTED:
                    // A device drop only updates the status; the network receiver can reconnect
                    // later when the status is DISCONNECT.
                    connectStatus = ConnectStatus.DISCONNECT;
                    if (connectView != null) {
                        connectView.setConnectStatus(connectStatus);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Releases playback and reports casting for the current device. For reasons other than 2, it
     * schedules the device disconnect, shows loading and rebuilds the params. It always ends in
     * hideView, which clears the device and the listeners.
     */
    public void disconnect(int reason) {
        VideoPlayer player = getSharedPlayer();
        if (player != null) {
            player.setOption("flag_not_upload", true);
        }
        release();

        if (player != null && connectedDevice != null) {
            VideoLogDispatcher.reportCasting(player, connectedDevice.getName());
        }
        // reason 2 keeps the device connected and does not restore local playback
        if (reason != 2) {
            ScreenCastManager.getInstance().disconnectDelayed(connectedDevice);
            LoadingController loadingController = findController(LoadingController.class);
            if (loadingController != null) {
                loadingController.showLoading();
            }
            refreshPlayParams();
        }
        hideView();
    }

    /**
     * Acts only in cast mode: the small view is shown when muted or in picture-in-picture, and
     * hidden otherwise.
     */
    public void updateMuteState(boolean isMuted) {
        if (ScreenCastManager.getInstance().getCurrentDevice() == null) {
            return;
        }
        if (isMuted) {
            if (connectView != null) {
                connectView.setSmallViewVisible(true);
            }
        } else {
            if (YoutubePlayManager.getInstance().isPip()) {
                if (connectView != null) {
                    connectView.setSmallViewVisible(true);
                }
            } else {
                if (connectView != null) {
                    connectView.setSmallViewVisible(false);
                }
            }
        }
    }

    private void registerNetworkReceiver() {
        // Created lazily; the null check prevents a second registration across repeated showView
        // calls, and registration errors are swallowed.
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            try {
                BaseApp.getApp().registerReceiver(networkReceiver, filter);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void unregisterNetworkReceiver() {
        try {
            if (networkReceiver != null) {
                BaseApp.getApp().unregisterReceiver(networkReceiver);
                // Cleared after unregistering so the next showView registers a fresh receiver.
                networkReceiver = null;
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /* 用于在截取模糊图 */
    private Bitmap getBlurBitmap() {
        // Returns null when there is no FrameCaptureController, and connectDevice passes that null
        // to setBlurBackground.
        FrameCaptureController frameCaptureController = findController(FrameCaptureController.class);
        return frameCaptureController != null ? frameCaptureController.getCurrentFrame() : null;
    }

    @Subscribe
    public void changeScreenCastVolume(VisibilityEvent visibilityEvent) {
        if (visibilityEvent == null) {
            return;
        }
        ScreenCastManager.getInstance().adjustVolume(visibilityEvent.enabled);
    }

    /**
     * Watches connectivity changes only while a device is set.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (connectedDevice == null) {
                return;
            }
            NetUtils.NetworkState netState = NetUtils.getNetworkState(PlanetApplication.getApp());
            // No network or mobile data marks the session DISCONNECT. Any other state retries the
            // same device through switchDevice, but only if the status is DISCONNECT or
            // CONNECT_FIAL.
            switch (netState) {
                case NOTHING:
                case MOBILE:
                    connectStatus = ConnectStatus.DISCONNECT;
                    if (connectView != null) {
                        connectView.setConnectStatus(connectStatus);
                    }
                    break;
                default:
                    if ((connectStatus == ConnectStatus.DISCONNECT || connectStatus == ConnectStatus.CONNECT_FIAL)
                            && connectedDevice != null) {
                        switchDevice(connectedDevice);
                    }
                    break;
            }
        }
    }
}
