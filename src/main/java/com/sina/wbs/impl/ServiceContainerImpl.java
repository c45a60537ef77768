/*
 * Type-keyed service lookup: getService returns the object stored under that exact class, or null,
 * and addListener keeps a single Registrar, replacing any earlier one.
 */
package com.sina.wbs.impl;

import androidx.collection.ArrayMap;

import com.sina.wbs.api.ServiceRegistry;

import java.util.Map;

public class ServiceContainerImpl implements ServiceRegistry {

    private Map<Class<?>, Object> services = new ArrayMap<>();
    private Registrar registrar;

    @Override
    public <S> S getService(Class<S> serviceType) {
        Object service = services.get(serviceType);
        if (service == null) {
            return null;
        }
        return serviceType.cast(service);
    }

    @Override
    public void addListener(Registrar listener) {
        this.registrar = listener;
    }
}
