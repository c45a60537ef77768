/*
 * When playback completes, requests a video's detail from the server and hands the result to the
 * player host. The host's getSourceUrl value goes out as media_id, along with the current video's
 * "ext" action-log value when there is one. A non-null result is tagged with the playlist id and
 * statistics and passed to onVideoSelected. A null result or a failure falls back to onUrlSelected
 * with the same media id.
 */
package com.weibo.planetvideo.video.playlist;

import android.os.Bundle;

import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.video.contract.VideoCallbacks;
import com.weibo.planetvideo.video.playback2.PlaybackUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistNextLoader implements VideoCallbacks.PlaybackListener {

    private VideoCallbacks.PlayerHost view;
    private boolean requesting;

    public PlaylistNextLoader(VideoCallbacks.PlayerHost host) {
        view = host;
    }

    @Override
    public void onCompleted() {
        final Bundle args = view.getExtras();
        final String mediaId = view.getSourceUrl();
        // Only one request runs at a time. Completions while one is pending are dropped, and the
        // flag clears on both success and failure.
        if (requesting) {
            return;
        }
        requesting = true;
        Bundle params = new Bundle();
        params.putString("media_id", mediaId);
        VideoInfo videoInfo = view.getCurrentVideo();
        if (videoInfo != null) {
            JSONObject action_log = videoInfo.getAction_logJson();
            // A malformed ext value is skipped, and the request still goes out without it.
            try {
                if (action_log != null && action_log.has("ext")) {
                    params.putString("ext", action_log.getString("ext"));
                }
            } catch (JSONException e) {
            }
        }
        // getLong gives 0 when the extras lack playlist_id, and 0 leaves the result untagged.
        final long playlistId = args.getLong("playlist_id");
        ApiRequests.getShowDetail(view.getWeiboContext(), params, new MTarget<VideoInfo>() {

            @Override
            public void onRequestSuccess(VideoInfo d) {
                onVideoLoaded(d);
            }

            public void onVideoLoaded(VideoInfo result) {
                requesting = false;
                if (result == null) {
                    view.onUrlSelected(mediaId);
                    return;
                }
                if (playlistId != 0) {
                    result.setPlaylistId(playlistId);
                }
                PlaybackUtils.appendStatistics(result, view.getWeiboContext());
                view.onVideoSelected(result);
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                requesting = false;
                view.onUrlSelected(mediaId);
            }

        });
    }

}
