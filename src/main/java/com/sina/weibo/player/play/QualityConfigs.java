/*
 * Supplies QualityConfig objects that cap playback quality, from three sources in order: a default
 * entry loaded from JSON, a provider registered on PlayerManager, and built-in fallbacks.
 * loadConfigs parses a JSON array into a default config and into uicode and scene maps, which
 * getUiCodeConfig and getSceneConfig read; the maps start null and are created on first use. All
 * state is static and shared by every caller, and a later load overwrites an earlier entry under
 * the same key.
 */
package com.sina.weibo.player.play;

import android.text.TextUtils;

import com.sina.weibo.player.model.QualityConfig;
import com.sina.weibo.player.utils.ParseUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * QualityConfig的管理者
 */
public final class QualityConfigs {

    /**
     * Keyed by scene name, including "pip" for type 2 entries.
     */
    private static Map<String, QualityConfig> sceneConfigs;
    private static Map<String, QualityConfig> uiCodeConfigs;
    private static QualityConfig defaultConfig;

    /**
     * Built-in configs by uicode, read only by buildFallbackConfig; one instance is shared by the
     * first four keys, so changing it through one key changes all four.
     */
    private static Map<String, QualityConfig> presetConfigs = new HashMap<>();

    static {
        QualityConfig config;
        config = new QualityConfig();
        config.enableSceneLimitOnUserSelected = true;
        config.enableViewSizeLimit = false;
        config.forceSwitchQuality = true;
        config.sceneLimitOnWifi = 480;
        config.sceneLimitOnNoWifi = 480;
        config.viewSizeThreshold = 0.2f;
        config.fpsLimitOnWifi = 30;
        config.fpsLimitOnNotWifi = 30;
        presetConfigs.put("10000376", config);
        presetConfigs.put("10000410", config);
        presetConfigs.put("10000847", config);
        presetConfigs.put("10000687", config);
        // Unlike the first preset, this one ignores scene limits once the user has picked a
        // quality, and it allows 720.
        config = new QualityConfig();
        config.enableSceneLimitOnUserSelected = false;
        config.enableViewSizeLimit = false;
        config.forceSwitchQuality = true;
        config.sceneLimitOnWifi = 720;
        config.sceneLimitOnNoWifi = 720;
        config.viewSizeThreshold = 0.2f;
        config.fpsLimitOnWifi = 30;
        config.fpsLimitOnNotWifi = 30;
        presetConfigs.put("10000352", config);
    }

    /**
     * 解析配置
     *
     * @param array 数据体
     */
    public static void loadConfigs(JSONArray array) {
        if (array == null) {
            return;
        }
        final int len = array.length();
        JSONObject object;
        int type;
        QualityConfig config;
        for (int i = 0; i < len; i++) {
            object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            // A failed parse leaves config null, so the entry is skipped rather than half filled.
            config = null;
            try {
                config = new QualityConfig();
                // Missing limits default to 480 and 30 fps; the quality index limits default to 0,
                // which VideoTrackSelector treats as no limit.
                config.sceneLimitOnWifi = object.optInt("scene_limit_on_wifi", 480);
                config.sceneLimitOnNoWifi = object.optInt("scene_limit_on_not_wifi", 480);
                // getString throws when view_size_threshold is absent, so an entry without that
                // key is dropped entirely; a present but unparsable value becomes 0.
                config.viewSizeThreshold = ParseUtils.parseFloatOrDefault(
                        object.getString("view_size_threshold"), 0f);
                config.enableViewSizeLimit = object.optBoolean("enable_view_size_limit", false);
                config.enableSceneLimitOnUserSelected = object
                        .optBoolean("enable_scene_limit_on_user_selected", true);
                config.forceSwitchQuality = object
                        .optBoolean("force_switch_quality", false);
                config.fpsLimitOnWifi = object.optInt("fps_limit_on_wifi", 30);
                config.fpsLimitOnNotWifi = object.optInt("fps_limit_on_not_wifi", 30);
                config.qualityIndexLimitOnWifi = object.optInt("quality_index_limit_on_wifi");
                config.qualityIndexLimitOnNotWifi = object.optInt("quality_index_limit_on_not_wifi");
            } catch (JSONException e) {
                config = null;
            }
            if (config == null) {
                continue;
            }
            // An entry without a type reads as 0 and replaces the default config; unknown types
            // are parsed but stored nowhere.
            type = object.optInt("type");
            JSONArray keys;
            String key;
            switch (type) {
                // Each later default entry replaces the earlier one.
                case 0: // default
                    defaultConfig = config;
                    break;
                // One config object is stored under every non-empty uicode listed, so all those
                // keys share it.
                case 1: // uicode
                    keys = object.optJSONArray("uicodes");
                    if (keys != null) {
                        int len2 = keys.length();
                        for (int j = 0; j < len2; j++) {
                            key = keys.optString(j);
                            if (!TextUtils.isEmpty(key)) {
                                if (uiCodeConfigs == null) {
                                    uiCodeConfigs = new ConcurrentHashMap<>();
                                }
                                uiCodeConfigs.put(key, config);
                            }
                        }
                    }
                    break;
                case 2: // PIP
                    if (sceneConfigs == null) {
                        sceneConfigs = new ConcurrentHashMap<>();
                    }
                    sceneConfigs.put("pip", config);
                    break;
                case 3: // scene
                    keys = object.optJSONArray("scene_keys");
                    if (keys != null) {
                        int len2 = keys.length();
                        for (int j = 0; j < len2; j++) {
                            key = keys.optString(j);
                            if (!TextUtils.isEmpty(key)) {
                                if (sceneConfigs == null) {
                                    sceneConfigs = new ConcurrentHashMap<>();
                                }
                                sceneConfigs.put(key, config);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 查询UICode的配置
     *
     * @param key uicode
     * @return QualityConfig对象
     */
    public static QualityConfig getUiCodeConfig(String key) {
        // Returns null for an empty key or before any uicode entry has been loaded.
        if (!TextUtils.isEmpty(key) && uiCodeConfigs != null) {
            return uiCodeConfigs.get(key);
        }
        return null;
    }

    /**
     * 查询scene的配置
     *
     * @param key scene
     * @return QualityConfig对象
     */
    public static QualityConfig getSceneConfig(String key) {
        // Returns null for an empty key or before any scene or pip entry has been loaded.
        if (!TextUtils.isEmpty(key) && sceneConfigs != null) {
            return sceneConfigs.get(key);
        }
        return null;
    }

    /**
     * 查询配置
     *
     * @param scene  场景
     * @param uiCode uiCode
     * @return QualityConfig对象
     */
    public static QualityConfig getQualityConfig(String scene, String uiCode) {
        // Once a default entry has been loaded it is returned for every scene and uiCode, ahead of
        // the provider and the fallbacks.
        if (defaultConfig != null) {
            return defaultConfig;
        }
        final com.sina.weibo.player.PlayerManager playerManager =
                com.sina.weibo.player.PlayerManager.getInstance();
        QualityConfigProvider provider = playerManager.getQualityConfigProvider();
        if (provider != null) {
            QualityConfig config = provider.provideConfig(scene, uiCode);
            if (config != null) {
                return config;
            }
        }
        // Reached when no default is loaded and the provider is absent or returns null.
        return buildFallbackConfig(scene, uiCode);
    }

    /**
     * Scene "pip" wins over uiCode: scene "pip" with uiCode "10000352" yields a new 360 config,
     * not the 720 preset. A preset hit returns the shared instance; any other case gets a fresh
     * 480 config that forces quality switches.
     */
    private static QualityConfig buildFallbackConfig(String scene, String uiCode) {
        if (!TextUtils.isEmpty(scene)) {
            switch (scene) {
                case "pip":
                    QualityConfig config = new QualityConfig();
                    config.enableSceneLimitOnUserSelected = true;
                    config.enableViewSizeLimit = false;
                    config.forceSwitchQuality = true;
                    config.sceneLimitOnWifi = 360;
                    config.sceneLimitOnNoWifi = 360;
                    config.viewSizeThreshold = 0.2f;
                    config.fpsLimitOnWifi = 30;
                    config.fpsLimitOnNotWifi = 30;
                    return config;
            }
        }
        if (!TextUtils.isEmpty(uiCode)) {
            QualityConfig config = presetConfigs.get(uiCode);
            if (config != null) {
                return config;
            }
        }
        QualityConfig config = new QualityConfig();
        config.enableSceneLimitOnUserSelected = true;
        config.enableViewSizeLimit = false;
        config.forceSwitchQuality = true;
        config.sceneLimitOnWifi = 480;
        config.sceneLimitOnNoWifi = 480;
        config.viewSizeThreshold = 0.2f;
        config.fpsLimitOnWifi = 30;
        config.fpsLimitOnNotWifi = 30;
        return config;
    }

    public interface QualityConfigProvider {

        /**
         * 请求配置
         *
         * @param scene  场景
         * @param uiCode uiCode
         * @return QualityConfig对象
         */
        QualityConfig provideConfig(String scene, String uiCode);
    }
}
