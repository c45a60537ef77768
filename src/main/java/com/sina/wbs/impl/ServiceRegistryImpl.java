/*
 * Type-keyed service registry behind SdkCoreImpl.getCallbacks. register stores one implementation
 * per class key, getService fetches it by that exact class or returns null, and addListener keeps
 * a single Registrar.
 */
package com.sina.wbs.impl;

import androidx.collection.ArrayMap;

import com.sina.wbs.api.ExtendedServiceRegistry;
import com.sina.wbs.api.ServiceRegistry;

import java.util.Map;

public class ServiceRegistryImpl implements ExtendedServiceRegistry {

    private Map<Class<?>, Object> services = new ArrayMap<>();
    private ServiceRegistry.Registrar registrar;

    @Override
    public <S> S getService(Class<S> serviceType) {
        Object service = services.get(serviceType);
        if (service == null) {
            return null;
        }
        // Class.cast re-checks the type at runtime; register's generic signature makes the stored
        // object match its key for typed callers.
        return serviceType.cast(service);
    }

    /**
     * Registers the implementation of a service interface; a later one replaces an earlier one.
     */
    public <S> void register(Class<S> serviceType, S service) {
        services.put(serviceType, service);
    }

    @Override
    public void addListener(ServiceRegistry.Registrar listener) {
        this.registrar = listener;
    }
}
