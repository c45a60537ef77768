/*
 * Registry that maps a service class to the Producer that yields it. It also holds a singletons
 * map, which SingletonProvider uses as both cache and lock. register records a producer and
 * creates its service at once when the producer is ready. startEagerServices does the same for
 * every ready producer. getService produces on demand and returns null for an unregistered type.
 */
package com.weibo.planetvideo.framework.base;

import java.util.HashMap;

/**
 * Service 容器 负责服务提供器管理
 *
 */
public class ServiceContainer {
    public static ServiceContainer instance;

    protected final HashMap<Class<?>, Object> singletons = new HashMap<Class<?>, Object>();
    private final HashMap<Class<?>, Producer<?>> providers = new HashMap<Class<?>, Producer<?>>();

    private ServiceContainer() {

    }

    public static ServiceContainer getInstance() {
        if (instance == null) {
            instance = new ServiceContainer();
        }
        return instance;
    }

    /**
     * 注册服务
     */
    public <T> void register(Class<T> serviceType, Producer<T> producer) {
        providers.put(serviceType, producer);

        if (producer.isReady()) {
            try {
                // The result is discarded, and exceptions are swallowed so that a failing producer
                // does not stop registration; a later lookup tries again.
                producer.produce(this);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 实例化所有已就绪的服务
     */
    public void startEagerServices() {
        for (Producer<?> producer : providers.values()) {
            if (producer.isReady()) {
                try {
                    producer.produce(this);
                } catch (Exception e) {
                }
            }
        }
    }

    public Object getService(Class<?> serviceType) {

        Object result = null;
        Producer<?> producer = providers.get(serviceType);

        if (producer != null) {
            // Unlike register, this call lets exceptions from produce propagate to the caller.
            result = producer.produce(this);
        }

        return result;
    }

}
