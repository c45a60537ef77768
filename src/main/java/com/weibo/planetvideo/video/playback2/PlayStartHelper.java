/*
 * Stores per-media start positions in PlayPositionCache, always on the main thread: calls from
 * other threads are sent to a main-looper handler as message 10. Callers pass seconds, the cache
 * holds milliseconds, and getPlayStartTime converts back.
 */
package com.weibo.planetvideo.video.playback2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sina.weibo.player.core.PlayPositionCache;
import com.weibo.planetvideo.feed.model.feedrecommend.PlayStartInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;

public class PlayStartHelper {

    private static final Handler mainHandler = new PlayStartHandler(Looper.getMainLooper());

    /**
     * Saves only a start time above 0 that differs from the duration cast to int: 30 with a 120
     * duration is saved, 120 with 120 is not.
     */
    public static void seekToPlayStart(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }

        final PlayStartInfo playStartInfo = videoInfo.getPlayStartInfo();
        // 非0并且不等于视频长度时，保存起播位置
        if (playStartInfo != null && playStartInfo.getPlayStartTime() > 0
                && ((int) videoInfo.getOriginDuration() != playStartInfo.getPlayStartTime())) {
            postPlayStartTime(videoInfo.getMediaIdStr(), playStartInfo.getPlayStartTime());
        }
    }

    public static void postPlayStartTime(String mediaId, int startTime) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            savePlayStartTime(mediaId, startTime);
        } else {
            // Drops a still-queued save for the same mediaId object, so only the latest start time
            // is applied.
            mainHandler.removeMessages(10, mediaId);
            final Message message = mainHandler.obtainMessage(10);
            message.obj = mediaId;
            message.arg1 = startTime;
            mainHandler.sendMessage(message);
        }
    }

    private static void savePlayStartTime(String mediaId, int startTime) {
        PlayPositionCache.savePosition(mediaId, startTime * 1000);
    }

    /**
     * A cached 45000 gives 45; with nothing cached (0) the video duration is returned. A cached
     * value under 1000 gives 0 through integer division.
     */
    public static int getPlayStartTime(String mediaId, int videoDuration) {
        int position = PlayPositionCache.getPosition(mediaId);

        return position != 0 ? position / 1000 : videoDuration;
    }


    private static class PlayStartHandler extends Handler {

        private PlayStartHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                savePlayStartTime((String) msg.obj, msg.arg1);
            } else {
                super.handleMessage(msg);
            }
        }
    }
}
