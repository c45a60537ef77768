/*
 * Counts tickFps calls in windows of at least one second and returns the rate of the last closed
 * window, or 30 before any window has closed.
 */
package com.sina.weibo.camerakit.utils;

/**
 * FPS计算工具
 */
public class FpsUtils {
    private long frameCount = 0;
    private long lastWindowStart;
    private float fps = 30.0f;

    public float tickFps() {
        if (lastWindowStart == 0) {
            lastWindowStart = System.currentTimeMillis();
        }

        ++frameCount;
        long now = System.currentTimeMillis();
        long elapsedMillis = now - lastWindowStart;

        if (elapsedMillis < 1000) {
            return fps;
        } else {
            lastWindowStart = now;
            // For example, 45 frames in 1500 ms gives 45 * 1000 / 1500 = 30 fps.
            fps = ((float)frameCount * 1000 / elapsedMillis);
            frameCount = 0;
            return fps;
        }
    }
}
