/*
 * Static playback helpers: the orientation of a context, merging statistics into a video's action
 * log, and a landscape check for the player's current video.
 */
package com.weibo.planetvideo.video.playback2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackUtils {

    /**
     * An activity is judged by its requested orientation: the four landscape constants give
     * landscape and every other value gives portrait. Any other context uses its resource
     * configuration, and null gives portrait.
     */
    public static int getOrientation(Context context) {

        int orientation = Configuration.ORIENTATION_PORTRAIT;

        if (context != null) {
            if (context instanceof Activity) {
                int requestedOrientation = ((Activity) context).getRequestedOrientation();
                switch (requestedOrientation) {
                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                        orientation = Configuration.ORIENTATION_LANDSCAPE;
                        break;
                    default:
                        orientation = Configuration.ORIENTATION_PORTRAIT;
                        break;
                }
            } else {
                orientation = context.getResources().getConfiguration().orientation;
            }

        }

        return orientation;
    }

    /**
     * The same merge as in FeedPlayerView, without the early returns: a null item, or a null or
     * unparsable log, throws inside the try and is printed, leaving the log unchanged.
     */
    public static void appendStatistics(VideoInfo videoInfo, StatisticsContext weiboCtx) {
        try {
            String action_log = videoInfo.getAction_log();
            JSONObject jsonObject = new JSONObject(videoInfo.getAction_log());
            if (weiboCtx != null && weiboCtx.getFullStatisticsInfo() != null) {
                Map<String, String> map = weiboCtx.getFullStatisticsInfo().getInfo();
                if (map != null) {
                    for (String s : map.keySet()) {
                        if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(map.get(s))) {
                            putOpt(jsonObject, s, map.get(s));
                        }
                    }
                    action_log = jsonObject.toString();
                }
            }
            videoInfo.setAction_log(action_log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * putOpt skips a null key or value; a JSONException is printed and the key is skipped.
     */
    private static void putOpt(JSONObject json, String key, Object value) {
        try {
            json.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the source's VideoInfo, read under the "video_blog" key, has a ratio above
     * 1 (1.78 for a 16:9 clip); a null player gives false.
     */
    public static boolean isLandscape(VideoPlayer player) {
        boolean isLandscape = false;
        if (player != null) {
            VideoSource source1 = player.getVideoSource();
            VideoInfo videoInfo = null;
            if (source1 != null) {
                videoInfo = source1.getBusinessInfo("video_blog", VideoInfo.class);
            }
            if (player.getCurrentPosition() > 0 && player.getDuration() > 0 && player.getDuration()
                    < player.getCurrentPosition()) {
                return true;
            }
            if (videoInfo != null && videoInfo.getVideos() != null && videoInfo.getVideos()
                    .getVideoRatio() > 1) {
                return true;
            }
        }
        return isLandscape;
    }
}
