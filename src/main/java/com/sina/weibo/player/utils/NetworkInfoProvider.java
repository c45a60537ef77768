/*
 * Provides network and device details to the player from framework utilities, each read from the
 * application context at call time; the request host comes from the first registered config, which
 * must be an AppConfig.
 */
package com.sina.weibo.player.utils;

import com.sina.weibo.player.net.NetworkEnv;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.utils.DeviceUtils;

/**
 * <P>网络信息提供者
 *
 */
public class NetworkInfoProvider implements NetworkEnv {

    public String getHost() {
        return getRequestHostByCameraDebug();
    }

    @Override
    public int getNetworkType() {
        // Returns the ordinal of the state enum, so the number depends on the enum's declaration
        // order.
        return NetUtils.getNetworkState(BaseApp.getApp()).ordinal();
    }

    @Override
    public String getNetworkTypeName() {
        return NetUtils.getNetworkName(BaseApp.getApp());
    }

    @Override
    public String getUserAgent() {
        // Returns the device user agent, by way of getConfigChannel.
        return getConfigChannel();
    }

    @Override
    public String getDnsServers() {
        return DeviceUtils.getDnsServers(BaseApp.getApp());
    }

    public static String getConfigChannel() {
        return DeviceUtils.getUserAgent(BaseApp.getApp());
    }

    public String getDeviceId() {
        return DeviceUtils.getDeviceId(BaseApp.getApp());
    }

    public static String getRequestHostByCameraDebug() {
        // If config index 0 is not an AppConfig, the cast throws ClassCastException.
        return ((AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0)).getRequestHost();
    }
}
