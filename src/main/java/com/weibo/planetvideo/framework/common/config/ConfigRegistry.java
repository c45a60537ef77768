package com.weibo.planetvideo.framework.common.config;

/**
 * The config service as the service container hands it out.
 */
public interface ConfigRegistry extends IConfigRegistry {
}
