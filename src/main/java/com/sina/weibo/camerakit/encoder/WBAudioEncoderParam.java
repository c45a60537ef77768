/*
 * Mutable holder for audio encoding settings: sample rate, channels, bitrate, frame sizing, speed,
 * and mixing values for background music and the original track. Background-music volume defaults
 * to 0, original volume to 1, and speed to DEFAULT_SPEED.
 */
package com.sina.weibo.camerakit.encoder;

public class WBAudioEncoderParam {
    public static final int SAMPLE_RATE = 44100;
    public static final int SAMPLES_PER_FRAME = 1024;
    public static final float DEFAULT_SPEED = 1.0f;
    public static final int BIT_RATE = 64000;
    public static final int FRAMES_PER_BUFFER = 25;
    private int sampleRate;
    private int bitrate;
    private int samplesPerFrame;
    private int frameperSecond;
    private int audioChannels;
    private int channelMask;

    private double bgmVolume = 0.0f;
    private double originAudioVolume = 1.0f;
    private float speed = DEFAULT_SPEED;
    private double bgmStartSeek = 0.0f;

    /**
     * Leaves samplesPerFrame and frameperSecond at 0 until their setters are called.
     */
    public WBAudioEncoderParam(int sampleRate, int audioChannels, int bitRate) {
        this.sampleRate = sampleRate;
        this.bitrate = bitRate;
        this.audioChannels = audioChannels;
    }
    /**
     * Leaves audioChannels at 0. channelMask stays 0 under both constructors until setChannelMask
     * is called.
     */
    public WBAudioEncoderParam(int sampleRate, int samplesPerFrame, int bitRate, int frameperSecond) {
        this.sampleRate = sampleRate;
        this.bitrate = bitRate;
        this.samplesPerFrame = samplesPerFrame;
        this.frameperSecond = frameperSecond;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setBgmVolume(double volume) {
        bgmVolume = volume;
    }

    public double getBgmVolume() {
        return bgmVolume;
    }

    public double getOriginAudioVolume() {
        return originAudioVolume;
    }

    public void setOriginAudioVolume(double originAudioVolume) {
        this.originAudioVolume = originAudioVolume;
    }

    public int getChannelMask() {
        return channelMask;
    }

    public void setChannelMask(int channelMask) {
        this.channelMask = channelMask;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public void setSamplesPerFrame(int samplesPerFrame) {
        this.samplesPerFrame = samplesPerFrame;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getFrameperSecond() {
        return frameperSecond;
    }

    /**
     * Writes the field that getFrameperSecond returns.
     */
    public void setFrameperBuffer(int frameperSecond) {
        this.frameperSecond = frameperSecond;
    }

    public void setBgmStartSeek(long millis) {
        // Converts milliseconds to seconds. Multiplying by 1.0 first makes the division floating
        // point, so 2500 gives 2.5 rather than the 2 that integer division would give.
        bgmStartSeek = (millis * 1.0) / 1000;
    }

    public double getBgmStartSeek() {
        return bgmStartSeek;
    }
}
