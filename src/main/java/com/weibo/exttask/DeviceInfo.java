package com.weibo.exttask;

/**
 * Device facts that size the thread pools.
 */
class DeviceInfo {

    static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
