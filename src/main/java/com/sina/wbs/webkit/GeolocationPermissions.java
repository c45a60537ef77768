/*
 * Wraps geolocation permission storage per core type. getInstance() passes SdkCore's current core
 * version to getInstance(int), which returns the cached wrapper for that type or creates one from
 * WebkitFactory and caches it. Each instance method forwards straight to that delegate.
 */
package com.sina.wbs.webkit;

import androidx.collection.SparseArrayCompat;

import com.sina.wbs.SdkCore;
import com.sina.wbs.webkit.ifs.IGeolocationPermissions;

import java.util.Set;

public class GeolocationPermissions implements IGeolocationPermissions {

    public static interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }

    /**
     * Fixed at construction; one delegate per cached core type.
     */
    private final IGeolocationPermissions mGeolocationPermissions;
    private static SparseArrayCompat<GeolocationPermissions> permissionsCache;

    private GeolocationPermissions(IGeolocationPermissions permissions) {
        mGeolocationPermissions = permissions;
    }

    public static GeolocationPermissions getInstance() {
        return getInstance(SdkCore.getInstance().getCoreVersion());
    }

    /**
     * Exceptions from the factory are not caught here; they reach the caller and leave nothing
     * cached for that core type, so a later call tries again.
     */
    private static GeolocationPermissions getInstance(int coreType) {
        synchronized (GeolocationPermissions.class) {
            synchronized (GeolocationPermissions.class) {
                if (permissionsCache == null) {
                    permissionsCache = new SparseArrayCompat<>();
                }
                GeolocationPermissions manager = permissionsCache.get(coreType);
                if (manager == null) {
                    manager = new GeolocationPermissions(WebkitFactory.getInstance().getGeolocationPermissions(coreType));
                    permissionsCache.put(coreType, manager);
                }
                return manager;
            }
        }
    }

    @Override
    public void allow(String origin) {
        mGeolocationPermissions.allow(origin);
    }

    @Override
    public void clear(String origin) {
        mGeolocationPermissions.clear(origin);

    }

    @Override
    public void clearAll() {
        mGeolocationPermissions.clearAll();
    }

    @Override
    public void getAllowed(String origin, ValueCallback<Boolean> callback) {
        mGeolocationPermissions.getAllowed(origin, callback);
    }

    @Override
    public void getOrigins(ValueCallback<Set<String>> callback) {
        mGeolocationPermissions.getOrigins(callback);
    }
}
