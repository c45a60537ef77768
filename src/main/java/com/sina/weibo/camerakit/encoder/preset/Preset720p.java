/*
 * Defines a 1280x720 preset with high profile on, bitrate 5500000, and 800000 as the frame-rate
 * argument.
 */
package com.sina.weibo.camerakit.encoder.preset;

/**
 * 推荐720p视频质量的编码参数
 *
 */
public class Preset720p extends QualityPreset {

    public Preset720p() {
        // Level, profile and extra default to -1 when not given.
        this(-1);
    }

    public Preset720p(int level) {
        this(level, -1, -1);
    }

    public Preset720p(int level, int profile, int extra) {
        super(1280, 720, 5500000, 800000);
        this.highProfile = true;
        this.level = level;
        this.profile = profile;
        this.extra = extra;
    }

    @Override
    public String getName() {
        return "720P";
    }

}
