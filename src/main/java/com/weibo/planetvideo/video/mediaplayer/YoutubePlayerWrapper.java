/*
 * Hosts a player view for one video page and moves it between this frame and the activity's
 * content root when fullscreen changes. bindPage must run first, because it captures the activity,
 * the content root and the mini-player bar that later calls use. loadVideo only resets the view
 * when the play manager's current media id matches the video; otherwise it builds or reuses the
 * view, starts playback and records the id. The view calls back through the PlayerHost methods for
 * fullscreen changes and next or previous items, and the wrapper keeps the PlayListChain and the
 * view's prev and next buttons in step. Play time is measured from startTime and reported with the
 * video's action log.
 */
package com.weibo.planetvideo.video.mediaplayer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sina.weibo.player.core.VideoPlayer;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BackPressHandler;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.analytics.AnalyticsHelper;
import com.weibo.planetvideo.framework.base.BaseLayoutActivity;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.ArchUtils;
import com.weibo.planetvideo.framework.utils.DisplayUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.NotchUtils;
import com.weibo.planetvideo.utils.VideoSourceUtils;
import com.weibo.planetvideo.video.playlist2.PlayListChain;
import com.weibo.planetvideo.video.event.PlaylistData;
import com.weibo.planetvideo.video.event.VideoSelectedEvent;
import com.weibo.planetvideo.video.mediaplayer.controller.MediaControllerView;
import com.weibo.planetvideo.video.mediaplayer.controller.MiniPlayerController;
import com.weibo.planetvideo.video.model.SeriesVideoItemInfo;
import com.weibo.planetvideo.video.playback2.BackgroundPlayManager;

import com.sina.weibo.utils.AppLog;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubePlayerWrapper extends FrameLayout implements YoutubePlayerView.PlayerHost {

    /**
     * Video currently shown, replaced by loadVideo and updateVideoInfo; the ratio checks below
     * assume its videos object is present.
     */
    private VideoInfo videoInfo;
    private YoutubePlayerView playerView;
    private FrameLayout contentContainer;
    /**
     * Match-parent params reused for every addView of the player view, whether into the content
     * root or into this frame.
     */
    private final FrameLayout.LayoutParams fullscreenLayoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    /**
     * Mirrors the last onPlayStateChanged call; it decides where the view lives and whether
     * resetPlayback re-applies fullscreen mode.
     */
    private boolean fullscreen;
    private BaseLayoutActivity activity;
    private AbsPage pageContext;
    /**
     * Owned by the wrapper and exposed to the view through getPlayListChain, so both read the same
     * next and previous items.
     */
    private PlayListChain playListChain = new PlayListChain();
    private MiniPlayerController miniPlayer;
    private BackPressHandler backPressHandler;
    /**
     * Set only by onPlayStateChanged; rotateScreen uses it for tall videos.
     */
    private boolean landscape;
    /**
     * Start of the current play-time window, set by bindPage and resetPlayback and read by
     * reportPlayDuration.
     */
    private long startTime;

    public YoutubePlayerWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YoutubePlayerWrapper(Context context) {
        super(context);
    }

    /**
     * Must run before loadVideo. The context must be a BaseLayoutActivity or the cast fails, and
     * the content root and mini-player found here are used when the view is built and moved.
     */
    public void bindPage(AbsPage page) {
        pageContext = page;
        activity = (BaseLayoutActivity) getContext();
        contentContainer = activity.findViewById(android.R.id.content);
        miniPlayer = page.getRoot().findViewById(R.id.video_root_layout_bg);
        backPressHandler = page;
        startTime = System.currentTimeMillis();
    }

    public void loadVideo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        // A media id equal to the manager's current one means the view already plays this video,
        // so it is only reset; e.g. ids 42 and 42 reset, while 42 and 43 start playback anew.
        if (this.videoInfo != null
                && YoutubePlayManager.getInstance().getCurrentMediaId() == this.videoInfo.getMediaId()) {
            resetPlayback(true);
        } else {
            playCurrentVideo();
        }
    }

    /** Takes the fuller info of the video already playing, without touching playback. */
    public void updateVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * Video mode only refreshes the recommendations and button states without moving the current
     * item; series mode sets or clears the series list and marks the current video in it.
     */
    public void onSeriesResult(PlaylistData data) {
        if (data.isVideoMode()) {
            playListChain.updateRecommendList(data.getCurrentVideo(), data.getVideos());
            refreshPlayList(videoInfo, false);
        } else {
            List<SeriesVideoItemInfo> list = data.getSeriesItems();
            if (list != null && !list.isEmpty()) {
                playListChain.setSeriesList(list);
                refreshPlayList(videoInfo, true);
            } else {
                // An empty or missing series list leaves playlist mode, and the buttons are
                // recomputed for the plain chain.
                playListChain.exitPlaylist();
                refreshPlayList(videoInfo, true);
            }
        }
    }

    /**
     * 开始拖动进度条
     */
    public void startDragging() {
        if (playerView != null) {
            playerView.setDragging(true);
        }
    }

    /**
     * 停止拖动进度条
     */
    public void stopDragging() {
        if (playerView != null) {
            playerView.setDragging(false);
        }
    }

    public void cancelDragging() {
        if (playerView != null) {
            playerView.setDragging(false);
        }
    }

    /**
     * True only when a view exists and it actually dismissed its controls, so callers can treat
     * false as not handled.
     */
    public boolean dismissControls() {
        return playerView != null && playerView.dismissControls();
    }

    /**
     * Acts only in fullscreen. A wide video (ratio above 1), or a tall one already in landscape,
     * only gets toggleControls(true); a tall one in portrait that is not playing gets portrait
     * orientation and quality.
     */
    public void rotateScreen() {
        if (!fullscreen || playerView == null) {
            return;
        }
        if (videoInfo.getVideos().getVideoRatio() > 1) {
            if (playerView != null) {
                playerView.toggleControls(true);
            }
        } else {
            if (landscape) {
                playerView.toggleControls(true);
            } else {
                if (playerView.isPlayingNow()) {
                    return;
                }
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                playerView.setPlayerQuality(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Returns false until the shared player is prepared. Outside fullscreen it returns the view's
     * seekToPosition result for the orientation value. In fullscreen a wide video is left alone; a
     * tall one that is not playing gets the new orientation and, unless portrait, the matching
     * quality, and the method still returns false.
     */
    public boolean switchOrientation(int orientation) {
        if (playerView == null) {
            return false;
        }
        VideoPlayer player = playerView.getSharedPlayer();
        if (player == null || !player.isPrepared()) {
            return false;
        }
        // 1. 横屏视频不发生更改
        if (videoInfo.getVideos().getVideoRatio() > 1) {
            if (fullscreen) {
                return false;
            }
            return playerView.seekToPosition(orientation);
        }
        // 2. 竖屏视频
        if (fullscreen) {
            if (playerView.isPlayingNow()) {
                return false;
            }
            setOrientation(orientation);
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                playerView.setPlayerQuality(orientation);
            }
        } else {
            return playerView.seekToPosition(orientation);
        }
        return false;
    }

    /**
     * Restarts the play-time window for a video that keeps playing. The muted flag follows the
     * argument, and fullscreen mode is re-applied so the window flags and padding stay in step.
     */
    public void resetPlayback(boolean playing) {
        if (playerView != null) {
            playerView.setMuted(playing);
            statsReported = false;
            startTime = System.currentTimeMillis();
            if (fullscreen) {
                setFullscreenMode(fullscreen);
            }
        }
    }

    /**
     * With background play on, the view is handed to the background manager and no duration is
     * reported; otherwise audio follows the flag and the elapsed time is reported.
     */
    public void setPlayingState(boolean playing) {
        if (playerView != null) {
            if (BackgroundPlayManager.isEnabled()) {
                BackgroundPlayManager.getInstance().attachView(playerView);
            } else {
                playerView.setAudioEnabled(playing);
                reportPlayDuration();
            }
        }
    }

    public void setPlayerActive(boolean active) {
        if (playerView != null) {
            playerView.setAudioEnabled(active);
        }
    }

    /**
     * Resets screen-on and orientation even when there is no view. The view is detached from both
     * possible parents, and the media id becomes -1 so the next loadVideo never takes a video for
     * the one already playing.
     */
    public void releasePlayer() {
        DisplayUtils.setKeepScreenOn(activity, false);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (playerView != null) {
            playerView.lockControls();
            playerView.release();
            contentContainer.removeView(playerView);
            removeAllViews();
            playerView = null;
            YoutubePlayManager.getInstance().setCurrentMediaId(-1L);
            BackgroundPlayManager.getInstance().attachView(null);
        }
    }

    public void hidePlayerView() {
        if (playerView != null) {
            playerView.updateAutoNext(false);
        }
    }

    /**
     * Called by the view when fullscreen changes. A view can have only one parent, so it is
     * removed from this frame or the content root before it is added to the other; adding it while
     * still attached would throw.
     */
    @Override
    public void onPlayStateChanged(boolean fullscreen, int requestedOrientation, boolean landscape) {
        if (playerView == null) {
            return;
        }
        this.fullscreen = fullscreen;
        this.landscape = landscape;
        if (this.fullscreen) {
            YoutubePlayManager.getInstance().setFullscreen(true);
            setFullscreenMode(true);

            removeAllViews();
            // Covers the view already sitting in the content root, e.g. when playCurrentVideo
            // built it there in fullscreen.
            try {
                if (playerView.getParent() == contentContainer) {
                    contentContainer.removeView(playerView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            contentContainer.addView(playerView, fullscreenLayoutParams);
            contentContainer.setBackgroundColor(Color.BLACK);
            // In fullscreen a tall video that is not landscape keeps the current orientation; only
            // landscape requests or wide videos (ratio above 1) apply the requested one.
            if (this.landscape) {
                // 切换为横屏
                setOrientation(requestedOrientation);
            } else {
                if (videoInfo.getVideos().getVideoRatio() > 1) {
                    setOrientation(requestedOrientation);
                }
            }

        } else {
            YoutubePlayManager.getInstance().setFullscreen(false);
            setFullscreenMode(false);

            // Leaving fullscreen restores the white root, puts the view back in this frame and
            // applies the requested orientation directly.
            contentContainer.setBackgroundColor(Color.WHITE);
            contentContainer.removeView(playerView);
            addView(playerView, fullscreenLayoutParams);
            activity.setRequestedOrientation(requestedOrientation);
        }
    }

    public void setOrientation(int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    /**
     * The view's play request is forwarded as a back press to the bound page.
     */
    @Override
    public void onPlayRequested() {
        if (backPressHandler != null) {
            backPressHandler.onBackPressed();
        }
    }

    /**
     * Does nothing at the end of the chain. The next item only starts through the event posted on
     * the bus, not here.
     */
    @Override
    public void playNextVideo() {
        PlayListChain.PlayListItem next = playListChain.getNext();
        if (next == null) {
            return;
        }
        LogUtils.log("PlayListChain", "----------------------------------------------------");
        LogUtils.log("PlayListChain", String.format("onPlayNext id -> %d title -> %s",
                next.getVideoInfo().getMediaId(), next.getVideoInfo().getTitle()));
        postPlayEvent(next);
    }

    /**
     * Moves to the previous chain item. Outside playlist mode the next entry is dropped first. The
     * prev button is turned off afterwards, so playerView must exist here.
     */
    @Override
    public void closePlayer() {
        PlayListChain.PlayListItem previous = playListChain.getPrevious();
        if (previous == null) {
            return;
        }
        LogUtils.log("PlayListChain", "----------------------------------------------------");
        LogUtils.log("PlayListChain", String.format("onPlayPre id -> %d title -> %s",
                previous.getVideoInfo().getMediaId(), previous.getVideoInfo().getTitle()));
        if (!playListChain.isPlaylistMode()) {
            playListChain.removeNext();
        }
        postPlayEvent(previous);
        playerView.setPrevEnabled(false);
    }

    /**
     * Auto-next is allowed only while the chain has a following item.
     */
    @Override
    public boolean isAutoNextAllowed() {
        return playListChain.getNext() != null;
    }

    @Override
    public float getVideoRatio() {
        // Fixed fallback when no video or size info is bound, so the view always gets a ratio.
        if (videoInfo == null || videoInfo.getVideos() == null) {
            return 1.7777778F;
        }
        return videoInfo.getVideos().getVideoRatio();
    }

    @Override
    public VideoInfo getCurrentVideo() {
        return videoInfo;
    }

    @Override
    public PlayListChain getPlayListChain() {
        return playListChain;
    }

    @Override
    public StatisticsContext getWeiboContext() {
        return pageContext;
    }

    /**
     * Refreshes the media controller, if one is attached, when the player is torn down; playerView
     * must be non-null here.
     */
    @Override
    public void onPlayerDestroy() {
        MediaControllerView mediaController = playerView.getControllers()
                .findController(MediaControllerView.class);
        if (mediaController != null) {
            mediaController.refresh();
        }
    }

    /**
     * A null item reloads the current video. Otherwise the choice is announced on the main-thread
     * bus, and items of type 0 pass the extra value 1 to the event.
     */
    private void postPlayEvent(PlayListChain.PlayListItem next) {
        if (next == null) {
            loadVideo(videoInfo);
            return;
        }
        if (next.getType() == 0) {
            MainThreadBus.getInstance().post(new VideoSelectedEvent(next.getVideoInfo(), 1));
        } else {
            MainThreadBus.getInstance().post(new VideoSelectedEvent(next.getVideoInfo()));
        }
    }

    private void playCurrentVideo() {
        // No playback on x86 devices or without a video; in both cases the view and the media id
        // stay unchanged.
        if (ArchUtils.isX86()) {
            return;
        }
        if (videoInfo == null) {
            return;
        }
        AppLog.log("actionLog_video",
                videoInfo.getAction_log() == null ? "Action_log is null" : videoInfo.getAction_log());
        DisplayUtils.setKeepScreenOn(activity, true);
        // An existing view is reused and only handed the new video; its controls show only when
        // the manager is in fullscreen.
        if (playerView != null) {
            playerView.setVideo(videoInfo);
            if (YoutubePlayManager.getInstance().isFullscreen()) {
                playerView.setControlsVisible(true);
            } else {
                playerView.setControlsVisible(false);
            }
        } else {
            // A new view goes into the content root when the manager is already fullscreen and
            // into this frame otherwise, so its parent matches the mode.
            playerView = new YoutubePlayerView(getContext(), miniPlayer, videoInfo, this);
            if (YoutubePlayManager.getInstance().isFullscreen()) {
                contentContainer.addView(playerView, fullscreenLayoutParams);
                playerView.setControlsVisible(true);
            } else {
                addView(playerView, fullscreenLayoutParams);
                playerView.setControlsVisible(false);
            }
        }
        // Recorded before playback so a later loadVideo can detect a repeat of this video.
        YoutubePlayManager.getInstance().setCurrentMediaId(videoInfo.getMediaId());
        playerView.startPlayback();
        refreshPlayList(videoInfo, true);
    }

    /**
     * The buttons are recomputed after every chain change; e.g. a chain with a following item but
     * none before enables next and disables prev.
     */
    public void refreshPlayList(VideoInfo info, boolean setCurrent) {
        if (setCurrent) {
            playListChain.setCurrent(info);
        }
        if (playerView != null) {
            playerView.setPrevEnabled(playListChain.getPrevious() != null);
            playerView.setNextEnabled(playListChain.getNext() != null);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        playListChain.reset(autoPlay);
    }

    /**
     * On devices matched by the notch checks, fullscreen pads the content root's left edge by the
     * status bar height and normal mode clears it. The activity's fullscreen flag is set either
     * way.
     */
    private void setFullscreenMode(boolean fullscreen) {
        if (fullscreen) {
            if (NotchUtils.hasVivoNotch(activity) || NotchUtils.hasOppoNotch(activity)) {
                contentContainer.setPadding(DisplayUtils.getStatusBarHeightCompat(activity), 0, 0,0);
            }
        } else {
            if (NotchUtils.hasVivoNotch(activity) || NotchUtils.hasOppoNotch(activity)) {
                contentContainer.setPadding(0, 0, 0, 0);
            }
        }
        activity.setFullScreen(fullscreen);
    }

    /**
     * Skips when there is no view, source or action log. The log is parsed as JSON, and every page
     * statistics entry with a non-empty key and value is merged in, replacing equal keys; e.g.
     * {"a":"1"} with entry b=2 becomes a log holding both a and b. The result is stored on the
     * video and appended to the player source.
     */
    public void reportVideoStats(VideoInfo videoInfo) {
        if (playerView == null) {
            return;
        }
        if (playerView.getSource() == null) {
            return;
        }
        String action_log = videoInfo.getAction_log();
        if (TextUtils.isEmpty(action_log)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(videoInfo.getAction_log());
            if (pageContext != null && pageContext.getFullStatisticsInfo() != null) {
                Map<String, String> info = pageContext.getFullStatisticsInfo().getInfo();
                if (info != null) {
                    for (String key : info.keySet()) {
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(info.get(key))) {
                            putJsonOpt(jsonObject, key, info.get(key));
                        }
                    }
                    action_log = jsonObject.toString();
                }
            }
            videoInfo.setAction_log(action_log);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VideoSourceUtils.appendActionLog(playerView.getSource(), videoInfo.getAction_log(), false);
    }

    /**
     * putOpt ignores a null key or value; a JSONException is printed and that entry is skipped, so
     * the other keys still merge.
     */
    private static void putJsonOpt(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void pausePlayerView() {
        if (playerView != null) {
            playerView.hideLoading();
        }
    }

    public void resumePlayerView() {
        if (playerView != null) {
            playerView.showLoading();
        }
    }

    public void setQualityIndex(int qualityIndex) {
        if (playerView != null) {
            playerView.setQualityIndex(qualityIndex);
        }
    }

    public void setPlayerVisible(boolean visible) {
        if (playerView != null) {
            playerView.setMutedState(visible);
        }
    }

    /**
     * Set by reportPlayDuration and cleared by resetPlayback.
     */
    boolean statsReported = false;
    /**
     * Reports elapsed milliseconds since startTime; e.g. a start of 1000000 and a current time of
     * 1045000 report 45000. videoInfo must be set.
     */
    public void reportPlayDuration() {
        statsReported = true;
        long playDuration = System.currentTimeMillis() - startTime;
        AnalyticsHelper.reportVideoExposure(playDuration, videoInfo.getAction_log(), 10000, null);
    }

    /**
     * Shows the screen-cast tip, then replays the current video through the normal start path;
     * needs an existing view.
     */
    public void reloadVideo() {
        playerView.showScreenCastTip();
        playCurrentVideo();
    }
}
