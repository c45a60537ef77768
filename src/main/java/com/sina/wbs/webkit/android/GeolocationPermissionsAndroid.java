/*
 * Implements IGeolocationPermissions over the platform's GeolocationPermissions singleton, as one
 * instance created on first use. Allow and clear calls go straight through. The two queries wrap
 * the SDK callback in ValueCallbackAndroid so that the platform's answer reaches it; a null
 * callback simply drops the answer.
 */
package com.sina.wbs.webkit.android;

import android.webkit.GeolocationPermissions;

import com.sina.wbs.webkit.ValueCallback;
import com.sina.wbs.webkit.ifs.IGeolocationPermissions;

import java.util.Set;

public class GeolocationPermissionsAndroid implements IGeolocationPermissions {

    /**
     * Holder class: INSTANCE is built when getInstance first touches it, and class loading makes
     * that happen exactly once.
     */
    private static final class Singleton {
        private static final GeolocationPermissionsAndroid INSTANCE = new GeolocationPermissionsAndroid();
    }

    public static synchronized GeolocationPermissionsAndroid getInstance() {
        return Singleton.INSTANCE;
    }

    private GeolocationPermissionsAndroid() {
    }

    @Override
    public void allow(String origin) {
        GeolocationPermissions.getInstance().allow(origin);
    }

    @Override
    public void clear(String origin) {
        GeolocationPermissions.getInstance().clear(origin);
    }

    @Override
    public void clearAll() {
        GeolocationPermissions.getInstance().clearAll();
    }

    @Override
    public void getAllowed(String origin, ValueCallback<Boolean> callback) {
        // The answer arrives later, through the wrapped callback, not as a return value.
        GeolocationPermissions.getInstance().getAllowed(origin, new ValueCallbackAndroid<Boolean>(callback));
    }

    @Override
    public void getOrigins(ValueCallback<Set<String>> callback) {
        GeolocationPermissions.getInstance().getOrigins(new ValueCallbackAndroid<Set<String>>(callback));
    }
}
