/*
 * Maps a compress template name to a QualityPreset.
 */
package com.sina.weibo.camerakit.session;

import com.sina.weibo.camerakit.encoder.preset.QualityPreset;
import com.sina.weibo.camerakit.encoder.preset.QualityPresets;

public class CompressTemplate {

    public static final String TEMPLATE_480 = "480P";
    public static final String TEMPLATE_540 = "540P";
    public static final String TEMPLATE_720 = "720P";
    public static final String TEMPLATE_1080 = "1080P";

    /**
     * Matching ignores case, so "720p" and "720P" both match. Null or any other name falls back to
     * the 720P preset. Only the 540P preset is built with an explicit value, 2000000.
     */
    static QualityPreset create(String name) {
        if (TEMPLATE_480.equalsIgnoreCase(name))
            return QualityPresets.create480p();
        else if (TEMPLATE_540.equalsIgnoreCase(name))
            return QualityPresets.create540p(2000000);
        else if (TEMPLATE_720.equalsIgnoreCase(name))
            return QualityPresets.create720p();
        else if (TEMPLATE_1080.equalsIgnoreCase(name))
            return QualityPresets.create1080p();
        else
            return QualityPresets.create720p();
    }
}
