/*
 * Declares a factory that reports readiness and builds a value from a ServiceContainer.
 */
package com.weibo.planetvideo.framework.base;

/**
 * Producer 生产者接口
 */
public interface Producer<T> {
    boolean isReady();
    T produce(ServiceContainer container);
}
