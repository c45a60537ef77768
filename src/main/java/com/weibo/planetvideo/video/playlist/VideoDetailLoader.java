/*
 * Loads a video's detail for a screen and reports progress through DetailCallback. A video passed
 * in the arguments with an author is shown at once and later refreshed with updateVideo. Otherwise
 * a loading state is shown and the fetched detail arrives through showVideo. Failures show an
 * error or an empty state only when no video with an author is already held.
 */
package com.weibo.planetvideo.video.playlist;

import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.exception.VideoException;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.video.playback2.PlaybackUtils;

public class VideoDetailLoader {

    private Bundle arguments;
    private VideoInfo videoInfo;
    private StatisticsContext baseFragment;
    private DetailCallback callback;

    public interface DetailCallback {
        void showLoading();

        void showVideo(VideoInfo videoInfo);

        void showError(Exception e);

        void showEmpty();

        void updateVideo(VideoInfo videoInfo);

        void finishLoading();
    }

    public VideoDetailLoader(DetailCallback callback, Bundle arguments, StatisticsContext baseFragment) {
        this.callback = callback;
        this.arguments = arguments;
        this.baseFragment = baseFragment;
    }

    public void load() {
        videoInfo = (VideoInfo) arguments.getSerializable("video_info");
        // A video with an author is shown before the request returns.
        if (videoInfo != null && videoInfo.getAuthor() != null) {
            videoInfo.setRecomInfo(videoInfo.getRecomInfo());
            callback.showVideo(videoInfo);
            requestDetail(videoInfo.getMediaId());
        } else {
            String mediaIdString = arguments.getString("media_id");
            // Stays 0 when media_id is missing, empty or not a number. A video from the arguments
            // overrides it with its own id.
            long mediaId = 0;
            try {
                if (!TextUtils.isEmpty(mediaIdString)) {
                    mediaId = Long.valueOf(mediaIdString);
                }
            } catch (Exception ignore) {
            }
            if (videoInfo != null) {
                mediaId = videoInfo.getMediaId();
            }
            requestDetail(mediaId);
            callback.showLoading();
        }
    }

    private void requestDetail(final long mediaId) {
        IRequestService requestService = baseFragment.getAppService(IRequestService.class);
        RequestParam.Builder requestParamBuilder = new RequestParam.Builder(baseFragment);
        requestParamBuilder.setShortUrl("api/video/show_detail");
        requestParamBuilder.addGetParam("media_id", mediaId);
        // The ext value from the action log is sent when present; any parsing error drops it
        // silently.
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getAction_log())) {
            try {
                requestParamBuilder.addGetParam("ext", videoInfo.getAction_logJson().getString("ext"));
            } catch (Exception e) {
            }
        }
        requestParamBuilder.setRequestType(IRequestParam.RequestType.GET);
        // 0 when the arguments lack playlist_id, in which case the result keeps its own playlist
        // id.
        final long playlistId = arguments.getLong("playlist_id");
        requestService.request(requestParamBuilder.build(), new MTarget<VideoInfo>() {
            @Override
            public void onRequestSuccess(VideoInfo data) {
                onDetailLoaded(data);
            }

            public void onDetailLoaded(VideoInfo result) {
                if (playlistId != 0) {
                    result.setPlaylistId(playlistId);
                }
                PlaybackUtils.appendStatistics(result, baseFragment);
                // The branch depends on the video held before this result. One with an author was
                // already shown, so it is updated; otherwise it is shown for the first time.
                // finishLoading runs either way.
                if (videoInfo != null && videoInfo.getAuthor() != null) {
                    videoInfo = result;
                    callback.updateVideo(videoInfo);
                } else {
                    videoInfo = result;
                    callback.showVideo(videoInfo);
                }
                callback.finishLoading();
            }

            @Override
            public void onFailure(Exception e) {
                // A VideoException shows an error and any other failure shows the empty state.
                // Both are skipped when a video with an author is already held, as after the early
                // showVideo in load.
                if (e instanceof VideoException) {
                    if (videoInfo != null && videoInfo.getAuthor() != null) {
                        return;
                    }
                    callback.showError(e);
                } else if (videoInfo == null || videoInfo.getAuthor() == null) {
                    callback.showEmpty();
                }
            }
        });
    }

}
