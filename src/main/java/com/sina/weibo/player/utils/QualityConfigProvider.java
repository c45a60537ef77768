/*
 * Gives out one fixed quality configuration with forced switching, the view-size limit and the
 * limit on user-selected quality turned off, ignoring the machine and network scene passed in.
 */
package com.sina.weibo.player.utils;

import com.sina.weibo.player.model.QualityConfig;
import com.sina.weibo.player.play.QualityConfigs;

/**
 * <P>提供默认的画质配置信息
 *
 */
public class QualityConfigProvider implements QualityConfigs.QualityConfigProvider {

    @Override
    public QualityConfig provideConfig(String machine, String networkScene) {
        // A new object is built on each call, so a caller that changes it does not affect later
        // results.
        QualityConfig config = new QualityConfig();
        config.forceSwitchQuality = false;
        config.enableViewSizeLimit = false;
        config.enableSceneLimitOnUserSelected = false;
        config.sceneLimitOnWifi = 720;
        config.sceneLimitOnNoWifi = 720;
        config.viewSizeThreshold = 0.2f;
        config.fpsLimitOnWifi = 30;
        config.fpsLimitOnNotWifi = 30;
        return config;
    }
}
