/*
 * Callback contracts for a video player. PlayerHost supplies the context, source URL, current
 * video and extras and receives video or URL selections; PlaybackListener is told when playback
 * completes.
 */
package com.weibo.planetvideo.video.contract;

import android.os.Bundle;

import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;

public interface VideoCallbacks {
    interface PlayerHost {
        StatisticsContext getWeiboContext();

        String getSourceUrl();

        void onVideoSelected(VideoInfo videoInfo);

        VideoInfo getCurrentVideo();

        void onUrlSelected(String url);

        Bundle getExtras();
    }

    interface PlaybackListener {
        void onCompleted();
    }
}
