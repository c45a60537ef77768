/*
 * Defines an 854x480 preset with high profile on, bitrate 2500000, and 400000 as the frame-rate
 * argument.
 */
package com.sina.weibo.camerakit.encoder.preset;

/**
 * 推荐480p视频质量的编码参数
 *
 */
public class Preset480p extends QualityPreset {
    public Preset480p() {
        // Level, profile and extra default to -1 when not given.
        this(-1);
    }

    public Preset480p(int level) {
        this(level, -1, -1);
    }

    public Preset480p(int level, int profile, int extra) {
        super(854, 480, 2500000, 400000);
        this.highProfile = true;
        this.level = level;
        this.profile = profile;
        this.extra = extra;
    }

    @Override
    public String getName() {
        return "480P";
    }

}
