/*
 * Holds video encoding settings. Until set, they default to 30 fps, a GOP size of 1, speed 1.0,
 * rotation 0, bitrate 0 and both flags off. Width and height are fixed at construction; only
 * setFps checks its input, and the other setters store values as given.
 */
package com.sina.weibo.camerakit.encoder;

/**
 * Video encoding settings: size, frame rate, bitrate (bit/s), rotation and speed, and whether the
 * output is cut into segments or gets its moov box moved to the front.
 */
public class WBVideoEncoderParam {
    public static final int DEFAULT_FPS = 30;
    public static final int DEFAULT_GOP_SIZE = 1;

    private int width;
    private int height;
    private int fps = DEFAULT_FPS;
    /**
     * Bits per second as a double; stays 0 until setBitrate is called.
     */
    private double bitrate;
    private int rotation;
    private float speed = 1.0f;
    private int gopSize = DEFAULT_GOP_SIZE;
    /**
     * HardwareEncoder.start reads this flag and cuts segments only when a slice listener is also
     * set.
     */
    private boolean needSplit;
    private boolean needTransMoov;

    public WBVideoEncoderParam(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }

    /**
     * 0 or less keeps the default.
     */
    public void setFps(int fps) {
        // For example, setFps(0) or setFps(-5) gives 30, while setFps(24) stores 24.
        this.fps = fps > 0 ? fps : DEFAULT_FPS;
    }

    public double getBitrate() {
        return bitrate;
    }

    public void setBitrate(double bitrate) {
        this.bitrate = bitrate;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getGopSize() {
        return gopSize;
    }

    public void setGopSize(int gopSize) {
        this.gopSize = gopSize;
    }

    public boolean isNeedSplit() {
        return needSplit;
    }

    public void setNeedSplit(boolean needSplit) {
        this.needSplit = needSplit;
    }

    public boolean isNeedTransMoov() {
        return needTransMoov;
    }

    public void setNeedTransMoov(boolean needTransMoov) {
        this.needTransMoov = needTransMoov;
    }
}
