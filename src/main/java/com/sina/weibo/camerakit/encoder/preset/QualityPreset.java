/*
 * Base for the quality presets. It holds size, bitrate, frame rate and codec options, and derives
 * a bitrate from a video height.
 */
package com.sina.weibo.camerakit.encoder.preset;

import android.graphics.Point;

public abstract class QualityPreset {
    protected boolean enabled;
    protected int level;
    protected int profile;
    protected int extra;
    protected int width;
    protected int height;
    protected int bitrate;
    protected int frameRate;
    protected boolean highProfile;

    public QualityPreset(int width, int height, int bitrate, int frameRate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
    }

    public abstract String getName();

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Interpolates linearly over the squared height, using 518400 (720 squared) and 1166400 (1080
     * squared) as anchors, then caps the result. The slope uses integer division: 5500000/518400
     * truncates to 10. Height 480 gives 10*(230400-518400)+5500000 = 2620000. Heights above 1080
     * cap at 8000000.
     */
    public double computeBitrate(int videoHeigh) {
        Point minPoint = new Point(0, 0);
        Point maxPoint1 = new Point(518400, 5500000);
        Point maxPoint2 = new Point(1166400, 8000000);
        return videoHeigh <= 720 ? Math.min(5500000, (int) this.interpolateBitrate(videoHeigh, maxPoint1, minPoint)) : Math.min(8000000, (int) this.interpolateBitrate(videoHeigh, maxPoint2, maxPoint1));
    }

    private double interpolateBitrate(float videoSize, Point maxPoint, Point minPoint) {
        if (maxPoint.x == minPoint.x) {
            return 0.0D;
        }
        return (double) ((maxPoint.y - minPoint.y) / (maxPoint.x - minPoint.x)) * (videoSize * videoSize - maxPoint.x) + (double) maxPoint.y;
    }

    public int getHeight() {
        return this.height;
    }

}
