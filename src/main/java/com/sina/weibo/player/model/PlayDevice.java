package com.sina.weibo.player.model;

/**
 * The device a video is played on. Its client key goes with the SDK's playback requests in place of
 * this client's own, so the server answers with streams that device can play.
 */
public abstract class PlayDevice {

    public abstract String clientKey();

    /**
     * A cast receiver (TV or box) reached through the screencast SDK.
     */
    public static class ScreenCast extends PlayDevice {
        @Override
        public String clientKey() {
            return "screencast";
        }
    }
}
