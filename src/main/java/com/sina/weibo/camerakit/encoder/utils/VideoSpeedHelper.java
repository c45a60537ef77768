package com.sina.weibo.camerakit.encoder.utils;

/**
 * Maps the times frames were captured at to the times they show at in a sped-up or slowed-down
 * video, dropping frames that would come closer than the frame rate allows.
 */
public class VideoSpeedHelper {
    private final float speed;
    private final float frameInterval;
    private float lastTime = -1;

    public VideoSpeedHelper(float speed, int fps) {
        this.speed = speed > 0 ? speed : 1f;
        this.frameInterval = fps > 0 ? 1f / fps : 0f;
    }

    /**
     * captureTime and the result in seconds.
     */
    public TimedFrame mapTime(float captureTime) {
        float time = captureTime / speed;
        if (lastTime >= 0 && time - lastTime < frameInterval * 0.5f) {
            return new TimedFrame(false, time);
        }
        lastTime = time;
        return new TimedFrame(true, time);
    }

    public void reset() {
        lastTime = -1;
    }

    public static class TimedFrame {
        private final boolean valid;
        private final float time;

        public TimedFrame(boolean valid, float time) {
            this.valid = valid;
            this.time = time;
        }

        /**
         * False for a frame to drop.
         */
        public boolean isValid() {
            return valid;
        }

        public float getTime() {
            return time;
        }
    }
}
