/*
 * Builds the PlayParams for a playback scene and picks its quality config from QualityConfigs. It
 * also keeps the user's chosen quality in the player preferences, with one entry for wifi and one
 * for mobile networks.
 */
package com.sina.weibo.player.play;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.weibo.player.model.PlayParams;
import com.sina.weibo.player.model.QualityConfig;
import com.sina.weibo.player.utils.PlayerPrefs;

public final class PlayParamsHelper {

    public static PlayParams createPlayParams(String scene) {
        return createPlayParams(scene, null);
    }

    public static PlayParams createPlayParams(String scene, String template) {
        // The lookups are tried in order: the config for the template's UI code, then the scene's
        // config, then a combined scene-and-template lookup. A later lookup runs only when the
        // earlier ones returned null.
        QualityConfig config = QualityConfigs.getUiCodeConfig(template);
        if (config == null) {
            config = QualityConfigs.getSceneConfig(scene);
            if (config == null) {
                config = QualityConfigs.getQualityConfig(scene, template);
            }
        }
        PlayParams params = new PlayParams();
        // A null or empty scene is stored as "default", but the config lookups above still
        // received the raw value.
        params.scene = TextUtils.isEmpty(scene) ? "default" : scene;
        params.qualityConfig = config;
        return params;
    }

    /**
     * Saves the quality the user selected; a value of 0 or less clears the saved selection.
     */
    public static void saveSelectedQuality(boolean wifi, int quality) {
        SharedPreferences pref = PlayerPrefs.getPreferences();
        String key = getQualityKey(wifi);
        if (quality > 0) {
            pref.edit().putInt(key, quality).apply();
        } else {
            pref.edit().remove(key).apply();
        }
    }

    /**
     * Returns -1 when nothing is saved for that network kind, for example after
     * saveSelectedQuality(true, 0) removed the wifi key.
     */
    public static int getSelectedQuality(boolean wifi) {
        SharedPreferences pref = PlayerPrefs.getPreferences();
        return pref.getInt(getQualityKey(wifi), -1);
    }

    private static String getQualityKey(boolean wifi) {
        return "video_selected_quality_" + (wifi ? "wifi" : "mobile");
    }
}
