/*
 * Global switches for playback debugging and exposure logging.
 */
package com.weibo.planetvideo.video.playback;

public class PlaybackConfig {

    public static boolean debugEnabled;

    public static boolean exposureLogEnabled;
}
