/*
 * Creates the four configs once in a fixed order and hands them out by index. initAll asks each
 * config to refresh its cache.
 */
package com.weibo.planetvideo.framework.common.config.impl;

import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.DebugHostConfig;

/**
 * Slots 0 AppConfig, 1 DebugHostConfig, 2 UserConfig, 3 FeatureConfig.
 */
public class ConfigRegistryImpl implements ConfigRegistry {
    private final PrefsConfig[] configs;

    public ConfigRegistryImpl(AppProvider appProvider) {
        // The array position is the index getConfig takes, so reordering the entries changes what
        // callers at each index receive.
        configs = new PrefsConfig[]{
                new AppConfig(appProvider),
                new DebugHostConfig(appProvider),
                new UserConfig(appProvider),
                new FeatureConfig(appProvider)
        };
    }

    @Override
    public PrefsConfig getConfig(int index) {
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return configs[index];
    }

    @Override
    public void initAll() {
        for (PrefsConfig config : configs) {
            config.refresh();
        }
    }
}
