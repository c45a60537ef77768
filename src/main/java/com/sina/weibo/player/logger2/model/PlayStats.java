package com.sina.weibo.player.logger2.model;

public class PlayStats {

    /**
     * Nested static holder, not used by the PlayStats fields below.
     */
    public static class StallInfo {
        public int count;
        public long totalTime;
    }

    public int stallCount;
    public int retryCount;
    public int qualityLevel;
    public float playbackSpeed;
}
