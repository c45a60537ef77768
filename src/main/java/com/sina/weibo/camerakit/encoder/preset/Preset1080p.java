/*
 * Defines a 1920x1080 preset with high profile on, bitrate 8000000, and 1000000 as the frame-rate
 * argument.
 */
package com.sina.weibo.camerakit.encoder.preset;

/**
 * 推荐1080p视频质量的编码参数
 *
 */
public class Preset1080p extends QualityPreset {
    public Preset1080p() {
        // Level, profile and extra default to -1 when not given.
        this(-1);
    }

    public Preset1080p(int level) {
        this(level, -1, -1);
    }

    public Preset1080p(int level, int profile, int extra) {
        super(1920, 1080, 8000000, 1000000);
        this.highProfile = true;
        this.level = level;
        this.profile = profile;
        this.extra = extra;
    }

    @Override
    public String getName() {
        return "1080P";
    }
}
