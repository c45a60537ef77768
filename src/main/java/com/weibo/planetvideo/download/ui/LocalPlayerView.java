/*
 * A player view for videos already in the download cache. The constructor registers its
 * controllers and builds a VideoSource from the VideoInfo's media id and the matching
 * DownloadTask: cache key, track, quality, local path and business info. It then shows the cover
 * and the loading indicator. Playback actions go to the CacheController: a video tap toggles its
 * controls, setMuted starts play, setAudioEnabled pauses, and onPauseView and onResumeView stop
 * and resume. Video size comes from the shared player and is 0 while none is attached.
 */
package com.weibo.planetvideo.download.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.sina.weibo.player.model.PlayParams;
import com.sina.weibo.player.model.TaggedValue;
import com.sina.weibo.player.model.VideoSource;
import com.weibo.planetvideo.download.controller.CacheController;
import com.weibo.planetvideo.download.manager.DownloadTask;
import com.weibo.planetvideo.download.manager.VideoDownloadManager;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.abtest.ABFacade;
import com.weibo.planetvideo.utils.VideoSourceUtils;
import com.weibo.planetvideo.video.mediaplayer.PlanetPlayerView;
import com.weibo.planetvideo.video.mediaplayer.controller.CoverImageController;
import com.weibo.planetvideo.video.mediaplayer.controller.DebugInfoController;
import com.weibo.planetvideo.video.mediaplayer.controller.FrameCaptureController;
import com.weibo.planetvideo.video.mediaplayer.controller.LoadingController;
import com.weibo.planetvideo.video.mediaplayer.controller.SpeedController;

public class LocalPlayerView extends PlanetPlayerView {

    private CoverImageController coverController;
    private CacheController downloadController;
    private SpeedController speedController;
    private LoadingController loadingController;

    public LocalPlayerView(Context context, VideoInfo videoInfo) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // Controllers must exist before loadCachedVideo, which uses the cover, cache and loading
        // controllers.
        initControllers();
        loadCachedVideo(videoInfo);
        setOnVideoClickListener(this::onVideoClick);
    }

    private void onVideoClick(View v) {
        downloadController.toggleControls();
    }

    private void initControllers() {
        coverController = new CoverImageController();
        getControllers().addController(coverController);
        // Registered under the name snapshot, unlike the unnamed controllers, and no field keeps a
        // reference to it.
        getControllers().addNamedController("snapshot", new FrameCaptureController());
        downloadController = new CacheController();
        getControllers().addController(downloadController);
        speedController = new SpeedController();
        getControllers().addController(speedController);
        loadingController = new LoadingController();
        getControllers().addController(loadingController);
        // The debug overlay is added only when the player_debug_message_enable switch is on.
        if (ABFacade.isEnabled("player_debug_message_enable")) {
            getControllers().addController(new DebugInfoController());
        }
    }

    private void loadCachedVideo(VideoInfo videoInfo) {
        // The source is keyed by media id, and its unique id is then used to look up the download
        // task.
        VideoSource source = VideoSource.create(videoInfo.getMediaId() + "");
        if (source != null) {
            DownloadTask task = VideoDownloadManager.getInstance().getTask(source.getUniqueId());
            // With no task, the whole method returns here: no source is set, and the cover and
            // loading state below are never prepared.
            if (task == null) {
                return;
            }
            // Points the source at the cached file: the cache key, the downloaded track, and that
            // track's videoUrl as the path. The user-selected quality is copied into the play
            // params when they exist.
            source.setCacheKey(task.getCacheKey());
            source.setPlayTrack(task.getQuality().track);
            PlayParams playParams = source.getPlayParams();
            if (playParams != null) {
                playParams.userSelectedQuality = task.getQuality().displayQuality;
            }
            source.setPath(task.getQuality().track.videoUrl);
            // Play position is remembered per media id, and the source is typed cache_video.
            source.setPlayPositionKey(videoInfo.getMediaId() + "");
            source.setVideoType("cache_video");
            source.putBusinessInfo("video_extra_info", videoInfo.getRecomInfo());
            source.putBusinessInfo("video_blog", videoInfo);
            source.putBusinessInfo("mid", String.valueOf(videoInfo.getMid()));
            TaggedValue taggedValue = VideoSourceUtils.createMediaInfo(videoInfo);
            // Every dash entry in the media info is nulled in place. For example, a two-entry
            // array whose second value is dash keeps its first value and gets null in the second.
            if (taggedValue.values != null) {
                for (int i = 0; i < taggedValue.values.length; i++) {
                    if (TextUtils.equals(taggedValue.values[i], "dash")) {
                        taggedValue.values[i] = null;
                    }
                }
            }
            source.putBusinessInfo("media_info", taggedValue);
            source.putBusinessInfo("video_tracks", VideoSourceUtils.buildVideoTracks(videoInfo));

            // Reached only when both the source and the task exist.
            setSource(source);
        }
        // These also run when VideoSource.create returns null, with no source set.
        coverController.loadCover(videoInfo, true);
        downloadController.reset();
        loadingController.showLoading();
    }

    public void startPlayback2() {
        // The cache controller's views (play button, seek bar, back) are this page's controls.
        downloadController.showView();
        hideController();
    }

    /**
     * Overridden so the page's pause hook reaches the cache controller; the flag is passed through
     * as pauseVideo's argument, and setMuted passes its own flag to playVideo in the same way.
     */
    @Override
    public void setAudioEnabled(boolean enabled) {
        downloadController.pauseVideo(enabled);
    }

    @Override
    public void setMuted(boolean muted) {
        downloadController.playVideo(muted);
    }

    public void onPauseView() {
        downloadController.stopVideo();
    }

    public void onResumeView() {
        downloadController.resumeVideo();
    }

    public int getVideoHeight() {
        // Returns 0 when no shared player is attached; LocalFullscreenPage treats 0 as an unknown
        // size and falls back to the VideoInfo ratio.
        if (getSharedPlayer() != null) {
            return getSharedPlayer().getVideoHeight();
        }
        return 0;
    }

    public int getVideoWidth() {
        if (getSharedPlayer() != null) {
            return getSharedPlayer().getVideoWidth();
        }
        return 0;
    }
}
