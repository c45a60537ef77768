/*
 * Defines a 960x540 preset with high profile on, bitrate 3000000, and 600000 as the frame-rate
 * argument.
 */
package com.sina.weibo.camerakit.encoder.preset;

/**
 * 推荐540p视频质量的编码参数
 *
 */
public class Preset540p extends QualityPreset {
    public Preset540p() {
        // Level, profile and extra default to -1 when not given.
        this(-1);
    }

    public Preset540p(int level) {
        this(level, -1, -1);
    }

    public Preset540p(int level, int profile, int extra) {
        super(960, 540, 3000000, 600000);
        this.highProfile = true;
        this.level = level;
        this.profile = profile;
        this.extra = extra;
    }

    @Override
    public String getName() {
        return "540P";
    }

}
