/*
 * Answers feature switch queries through one shared instance backed by a LocalFeatureConfig. Three
 * decoder keys go to combined checks that also require hardware decoding and a minimum API level,
 * and every other key is read straight from the config.
 */
package com.sina.weibo.player.config2;

import android.os.Build;
import android.text.TextUtils;

/**
 * 负责特性相关配置管理
 */
@Deprecated
public class FeatureManager {

    private FeatureConfig2 config = new LocalFeatureConfig();
    private static volatile FeatureManager instance;

    /**
     * Uses double-checked locking, and the volatile field makes other threads see a fully built
     * instance.
     */
    public static FeatureManager getInstance() {
        if (instance == null) {
            synchronized (FeatureManager.class) {
                if (instance == null) {
                    instance = new FeatureManager();
                }
            }
        }
        return instance;
    }

    public boolean isFeatureEnabled(String key) {
        if(TextUtils.isEmpty(key)) return  false;
        // The video_hardware_decode key goes to isHardwareDecodeEnabled, which reads the raw flag
        // through getFlag, so this key also reads false when the forbidden flag is on.
        switch (key) {
            case "video_hardware_decode":
                return isHardwareDecodeEnabled();
            case "video_mediacodec_decoder_opengl":
                return isOpenGlDecoderEnabled();
            case "video_mediacodec_output_surface":
                return isSurfaceOutputSupported();
            default:
                return getFlag(key);
        }
    }

    /**
     * 硬解支持
     */
    private boolean isHardwareDecodeEnabled() {
        return !getFlag("video_mediacodec_android_decoder_ability_forbidden")
                && getFlag("video_hardware_decode");
    }

    /**
     * 是否开启MediaCodec输出到Surface
     */
    public boolean isSurfaceOutputSupported() {
        // On API 23 or later with hardware decoding on, the result is the raw surface flag. Below
        // API 23 it is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isHardwareDecodeEnabled()) return false;
            return getFlag("video_mediacodec_output_surface");
        }
        return false;
    }


    /**
     * openGl解码
     */
    public boolean isOpenGlDecoderEnabled() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (!isHardwareDecodeEnabled()) return false;
            return getFlag("video_mediacodec_decoder_opengl");
        }
        return false;
    }

    private boolean getFlag(String flag) {
        return config != null ? config.isEnabled(flag) : false;
    }
}
