/*
 * Callback interface that receives a FeedPlayerView instance.
 */
package com.weibo.planetvideo.video.playback;

import com.weibo.planetvideo.video.mediaplayer.FeedPlayerView;

public interface PlayerViewCallback {
    void onPlayerView(FeedPlayerView playerView);
}
