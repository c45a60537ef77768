package com.sina.wbs.webkit.ifs;

import com.sina.wbs.webkit.ValueCallback;

import java.util.Set;

/**
 * Geolocation permissions that one engine keeps per origin.
 */
public interface IGeolocationPermissions {
    void allow(String origin);

    void clear(String origin);

    void clearAll();

    void getAllowed(String origin, ValueCallback<Boolean> callback);

    void getOrigins(ValueCallback<Set<String>> callback);
}
