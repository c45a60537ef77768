/*
 * Source of feature switch values, which FeatureManager queries by flag name.
 */
package com.sina.weibo.player.config2;

/**
 * 特性开关配置
 */
public interface FeatureConfig2 {

    boolean isEnabled(String flag);
}
