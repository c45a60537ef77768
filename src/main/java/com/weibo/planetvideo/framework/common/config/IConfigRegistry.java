package com.weibo.planetvideo.framework.common.config;

import com.weibo.planetvideo.framework.common.config.impl.PrefsConfig;

/**
 * Indexed set of configs: 0 AppConfig, 1 DebugHostConfig, 2 UserConfig, 3 FeatureConfig.
 */
public interface IConfigRegistry {
    PrefsConfig getConfig(int index);

    void initAll();
}
