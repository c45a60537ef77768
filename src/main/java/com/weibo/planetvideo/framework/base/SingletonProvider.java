/*
 * Producer that builds its service at most once per container. produce locks the container's
 * singletons map and returns the instance cached under the type, calling create only when none is
 * cached. isReady defaults to false, which keeps creation lazy.
 */
package com.weibo.planetvideo.framework.base;

import java.util.HashMap;

/**
 * 单例服务提供器
 *
 */
public abstract class SingletonProvider<T> implements Producer<T> {
    private Class<T> type;

    public SingletonProvider(Class<T> type) {
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }

    @Override
    public final T produce(ServiceContainer serviceTypeMap) {
        HashMap singletons = serviceTypeMap.singletons;
        // 同时确保单例创建！
        synchronized (singletons) {
            // 仅创建一次
            Object service = singletons.get(type);
            // A null from create is stored as null and reads as missing, so create runs again on
            // the next call.
            if (service == null) {
                service = create();
                singletons.put(type, service);
            }
            return (T) service;
        }
    }


    public abstract T create();


    @Override
    public boolean isReady() {
        return false;
    }
}
