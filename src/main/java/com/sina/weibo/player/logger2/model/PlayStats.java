/*
 * Holds frame-rate figures (maximum, median, minimum, average), plus a nested count-and-total-time
 * pair.
 */
package com.sina.weibo.player.logger2.model;

public class PlayStats {

    public static class StallInfo {
        public int count;
        public long totalTime;
    }

    public int maxFps;
    public int medianFps;
    public int minFps;
    public float averageFps;
}
