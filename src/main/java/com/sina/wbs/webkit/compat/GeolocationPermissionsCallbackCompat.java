/*
 * Carries an SDK geolocation answer (origin, allow, retain) back to the platform callback that
 * asked for it.
 */
package com.sina.wbs.webkit.compat;

import com.sina.wbs.webkit.GeolocationPermissions;

public class GeolocationPermissionsCallbackCompat implements GeolocationPermissions.Callback {
    private final android.webkit.GeolocationPermissions.Callback callback;

    public GeolocationPermissionsCallbackCompat(android.webkit.GeolocationPermissions.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void invoke(String origin, boolean allow, boolean retain) {
        // With no platform callback wrapped, the answer is dropped.
        if (callback != null) {
            callback.invoke(origin, allow, retain);
        }
    }
}
