/*
 * Holds the client settings returned at registration and answers lookups on them. ClientCapability
 * calls fromJson on each successful response and keeps the result. The static getters fetch that
 * current instance through ClientCapability.getConfig and fall back to fixed defaults while none
 * exists, so callers never need to check for one.
 */
package com.sina.weibo.player.client;

import android.text.TextUtils;

import com.sina.weibo.player.play.QualityConfigs;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientConfig {
    private long timeoutMs;
    private long errorCacheTime;
    private Map<String, String> cacheTypeMap;
    private JSONObject json;

    /**
     * A missing or non-numeric timeout field becomes 0, which the getters treat as unset.
     */
    static ClientConfig fromJson(JSONObject jsonObject) {
        ClientConfig config = new ClientConfig();
        config.json = jsonObject;
        // 初始化http超时
        config.timeoutMs = jsonObject.optLong("client_http_timeout");
        // 错误缓存时间
        config.errorCacheTime = jsonObject.optLong("batch_get_error_cache_time");
        // 缓存对应的uicode
        JSONArray cacheTypes = jsonObject.optJSONArray("client_cache_type_mapping");
        // Inverts the server's cache-type groups into a uicode-to-type map. For example, a group
        // with type a and uicodes x and y maps x to a and y to a. A uicode listed in two groups
        // keeps the later type, and the map stays null when no non-empty pair is found.
        if (cacheTypes != null) {
            for (int i = 0; i < cacheTypes.length(); i++) {
                JSONObject obj = cacheTypes.optJSONObject(i);
                if (obj != null) {
                    String cacheType = obj.optString("client_cache_type");
                    if (!TextUtils.isEmpty(cacheType)) {
                        JSONArray uicodes = obj.optJSONArray("uicodes");
                        if (uicodes != null) {
                            for (int j = 0; j < uicodes.length(); j++) {
                                String uicode = uicodes.optString(j);
                                if (!TextUtils.isEmpty(uicode)) {
                                    Map<String, String> map = config.cacheTypeMap;
                                    if (map == null) {
                                        map = new LinkedHashMap<>();
                                        config.cacheTypeMap = map;
                                    }

                                    map.put(uicode, cacheType);
                                }
                            }
                        }
                    }
                }
            }
        }
        JSONArray scene_quality_configs = jsonObject.optJSONArray("scene_quality_configs");
        if (scene_quality_configs != null) {
            // This has a side effect outside the object: scene quality settings go to
            // QualityConfigs as parsing runs.
            QualityConfigs.loadConfigs(scene_quality_configs);
        }
        return config;
    }

    /**
     * A missing config or a value of 0 gives 3000 ms, while a positive value such as 5000 is
     * returned as is.
     */
    public static long getHttpTimeout() {
        ClientConfig config = ClientCapability.getConfig();
        if (config != null && config.timeoutMs > 0) {
            return config.timeoutMs;
        }
        return 3 * 1000;
    }

    /**
     * Follows the same rule as getHttpTimeout, with a 60000 ms default.
     */
    public static long getErrorCacheTime() {
        ClientConfig config = ClientCapability.getConfig();
        if (config != null && config.errorCacheTime > 0) {
            return config.errorCacheTime;
        }
        return 60 * 1000;
    }

    /**
     * Returns null for an empty uicode, no config, no map, or an unmapped uicode.
     */
    public static String getCacheType(String uicode) {
        if (!TextUtils.isEmpty(uicode)) {
            ClientConfig config = ClientCapability.getConfig();
            Map<String, String> map = config != null ? config.cacheTypeMap : null;
            if (map != null) {
                return map.get(uicode);
            }
        }
        return null;
    }
}
