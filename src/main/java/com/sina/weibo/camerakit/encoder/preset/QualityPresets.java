/*
 * Static factories for the four presets. create540p passes its argument in as the preset level;
 * the others leave level, profile and extra at -1.
 */
package com.sina.weibo.camerakit.encoder.preset;

/**
 * 负责创建相关质量编辑的参数
 *
 */
public class QualityPresets {

    public static Preset480p create480p() {
        return new Preset480p();
    }

    public static Preset720p create720p() {
        return new Preset720p();
    }

    public static Preset1080p create1080p() {
        return new Preset1080p();
    }

    public static Preset540p create540p(int videoHeight) {
        return new Preset540p(videoHeight);
    }
}
