/*
 * Supplies the provider list that BaseApp registers into ServiceContainer at startup.
 */
package com.weibo.planetvideo.framework.base;

import java.util.ArrayList;

/**
 * 服务注册器
 *
 */

public interface ServiceRegistry {
    public ArrayList<SingletonProvider> getServices();
}
