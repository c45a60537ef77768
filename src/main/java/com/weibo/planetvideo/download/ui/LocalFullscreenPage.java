/*
 * Shows a downloaded video full screen over the activity's content view. On view creation it reads
 * the VideoInfo from the arguments and adds a LocalPlayerView to android.R.id.content. It then
 * starts the player, keeps the screen on and may request landscape. hidePlayer undoes this: it
 * stops and removes the player, releases keep-screen-on and returns to portrait. It runs on back
 * press and when an ExitEvent arrives through the Otto subscription. Resume and pause are routed
 * to the player, and view destruction resets brightness and the player scale ratio to -1.
 */
package com.weibo.planetvideo.download.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.base.BaseLayoutActivity;
import com.weibo.planetvideo.framework.utils.ArchUtils;
import com.weibo.planetvideo.framework.utils.DisplayUtils;
import com.weibo.planetvideo.framework.utils.NotchUtils;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayManager;
import com.weibo.planetvideo.video.playback2.BrightnessHelper;

public class LocalFullscreenPage extends AbsPage {

    private FrameLayout container;
    private VideoInfo videoInfo;
    /**
     * A single MATCH_PARENT params object, so the player fills the content view.
     */
    private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private LocalPlayerView playerView;

    public LocalFullscreenPage(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        videoInfo = (VideoInfo) arguments.getSerializable("key_video_info");
        // The player goes into the activity's root content frame rather than this page's own
        // layout, so it covers the whole window; notch padding is applied to this same frame.
        container = (FrameLayout) getActivity().findViewById(android.R.id.content);
        showPlayer();
    }

    private void showPlayer() {
        // On x86 no player is created, so playerView stays null and every null check below skips
        // it.
        if (ArchUtils.isX86()) {
            return;
        }
        DisplayUtils.setKeepScreenOn(getActivity(), true);
        playerView = new LocalPlayerView(getContext(), videoInfo);
        container.addView(playerView, layoutParams);
        playerView.startPlayback2();
        // Called after the player is added and started. If the player has no size yet, both sizes
        // read 0 and the VideoInfo ratio decides.
        setFullscreenOrientation(true);
    }

    public void hidePlayer() {
        DisplayUtils.setKeepScreenOn(getActivity(), false);
        if (playerView != null) {
            playerView.onPauseView();
            playerView.onResumeView();
            container.removeView(playerView);
        }
        // Runs even when no player exists; the portrait branch never touches playerView.
        setFullscreenOrientation(false);
    }

    @Override
    public boolean onBackPressed() {
        hidePlayer();
        return super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerView != null) {
            // LocalPlayerView overrides these calls: resume becomes playVideo(false) and pause
            // becomes pauseVideo(false) on its cache controller.
            playerView.setMuted(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.setAudioEnabled(false);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_local_fullscreen_play;
    }

    @Override
    protected boolean isBackgroundRunning() {
        return false;
    }

    @Subscribe
    public void handleExitEvent(ExitEvent event) {
        // Exiting by event takes the back-press path, so the player is torn down the same way.
        onBackPressed();
    }

    private void setFullscreenOrientation(boolean isFullscreen) {
        if (isFullscreen) {
            if (NotchUtils.hasVivoNotch(getActivity()) || NotchUtils.hasOppoNotch(getActivity())) {
                // On these notch devices the status-bar height becomes the content view's left
                // padding; the portrait branch sets it back to zero.
                container.setPadding(DisplayUtils.getStatusBarHeightCompat(getActivity()), 0, 0, 0);
            }
            // Landscape is requested when the decoded frame is wider than tall, e.g. 1920x1080. If
            // either size is 0, or the frame is as tall or taller, e.g. 1080x1920, the VideoInfo
            // ratio is checked instead, and a ratio above 1.0 still gives landscape. Otherwise the
            // orientation is left as it was.
            if (playerView.getVideoWidth() > 0 && playerView.getVideoHeight() > 0 && playerView.getVideoWidth() > playerView.getVideoHeight()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (videoInfo.getVideos().getVideoRatio() > 1.0f) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            if (NotchUtils.hasVivoNotch(getActivity()) || NotchUtils.hasOppoNotch(getActivity())) {
                container.setPadding(0, 0, 0, 0);
            }
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        ((BaseLayoutActivity) getActivity()).setFullScreen(isFullscreen);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BrightnessHelper.setScreenBrightness(getActivity(), -1.0f);
        YoutubePlayManager.getInstance().setScaleRatio(-1f);
    }

    /**
     * Marker event with no data; receiving it closes the page like a back press.
     */
    public static class ExitEvent {
    }
}
