/*
 * Plays one downloaded video full screen: the VideoInfo from the intent extra "key_video_info"
 * feeds a LocalPlayerView laid over the window's content frame at full size. Playback starts and
 * the orientation is set right after the view is added, except on x86. Back presses and an
 * ExitEvent on the main thread bus both go through hideFragmentsIfNeeded, which detaches the
 * player and restores portrait before the activity finishes. onDestroy resets brightness and scale
 * ratio and leaves the bus.
 */
package com.weibo.planetvideo.system;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.download.ui.LocalFullscreenPage;
import com.weibo.planetvideo.download.ui.LocalPlayerView;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseLayoutActivity;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.ArchUtils;
import com.weibo.planetvideo.framework.utils.DisplayUtils;
import com.weibo.planetvideo.framework.utils.NotchUtils;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayManager;
import com.weibo.planetvideo.video.playback2.BrightnessHelper;

public class LocalFullScreenPlayActivity extends BaseLayoutActivity {

    private final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private FrameLayout windowContentLayout;

    private LocalPlayerView playerView;

    private VideoInfo videoInfo;

    /**
     * Static reference, set to the most recently created instance in onCreate.
     */
    public static LocalFullScreenPlayActivity instance = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Pairs with the unregister in onDestroy and lets handleExitEvent receive ExitEvent.
        MainThreadBus.getInstance().register(this);
        videoInfo = (VideoInfo) getIntent().getSerializableExtra("key_video_info");
        windowContentLayout = (FrameLayout) getBaseActivity().findViewById(android.R.id.content);
        DisplayUtils.setKeepScreenOn(getBaseActivity(), true);
        playerView = new LocalPlayerView(this, videoInfo);
        windowContentLayout.addView(playerView, fullScreenParams);
        // Must follow addView, because it starts playback on the view and reads its video size.
        applyToolbarMode();
    }

    private void applyToolbarMode() {
        if (ArchUtils.isX86()) {
            // On x86 the view stays attached, but playback, orientation and full-screen changes
            // are not applied.
            return;
        }
        playerView.startPlayback2();
        applyOrientation(true);
    }


    public void hideFragmentsIfNeeded() {
        // Undoes what onCreate and applyOrientation set up: the screen-on flag, the attached
        // player view, and landscape with full screen.
        DisplayUtils.setKeepScreenOn(getBaseActivity(), false);
        playerView.onPauseView();
        playerView.onResumeView();
        windowContentLayout.removeView(playerView);
        applyOrientation(false);
    }


    @Override
    public void onBackPressed() {
        hideFragmentsIfNeeded();
        getBaseActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Audio is switched off in onPause, and the player is unmuted again here.
        playerView.setMuted(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        playerView.setAudioEnabled(false);
    }

    @Subscribe
    public void handleExitEvent(LocalFullscreenPage.ExitEvent event) {
        onBackPressed();
    }

    private void applyOrientation(boolean needsFullScreen) {
        if (needsFullScreen) {
            // notch full screen compat
            if (NotchUtils.hasVivoNotch(this) || NotchUtils.hasOppoNotch(this)) {
                // On devices NotchUtils reports as notched, the content is padded on the left by
                // the status bar height; the else branch resets the padding to zero.
                windowContentLayout.setPadding(DisplayUtils.getStatusBarHeightCompat(this), 0, 0, 0);
            }
            // Landscape is chosen when the player's measured size is wider than tall, e.g. 1280 by
            // 720. If the size is unknown or not wider, a VideoInfo ratio above 1 decides instead;
            // otherwise the orientation is left as it is.
            if (playerView.getVideoWidth() > 0 && playerView.getVideoHeight() > 0  && playerView.getVideoHeight() < playerView.getVideoWidth()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }else if(videoInfo.getVideos().getVideoRatio()>1){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            // notch full screen compat reset
            if (NotchUtils.hasVivoNotch(this) || NotchUtils.hasOppoNotch(this)) {
                windowContentLayout.setPadding(0, 0, 0, 0);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setFullScreen(needsFullScreen);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // restore brightness
        BrightnessHelper.setScreenBrightness(getBaseActivity(), -1);
        YoutubePlayManager.getInstance().setScaleRatio(-1);
        MainThreadBus.getInstance().unregister(this);
    }
}
