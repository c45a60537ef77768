/*
 * Builds an anonymous IWBAPI around one SsoAuthenticator per call. The authorize request and the
 * later onActivityResult callback must therefore go to the same returned object.
 */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.core.WbSdk;
import com.sina.weibo.core.auth.AuthInfo;
import com.sina.weibo.core.auth.UserListener;
import com.sina.weibo.sdk.SsoAuthenticator;
import com.sina.weibo.sdk.auth.WbAuthListener;

/**
 * Makes the IWBAPI of an activity: registerApp installs WbSdk, and the authorization runs through
 * an SsoAuthenticator bound to the activity.
 */
public class WBAPIFactory {

    public static IWBAPI createWBAPI(Activity activity) {
        // Created once and captured by the anonymous class, so authorize and authorizeCallback
        // reach the same authenticator. A second createWBAPI call gets a separate one.
        final SsoAuthenticator authenticator = new SsoAuthenticator(activity);
        return new IWBAPI() {
            @Override
            public void registerApp(Context context, AuthInfo authInfo, UserListener userListener) {
                // Installs with the application context rather than the given one, so what WbSdk
                // keeps is not tied to an activity's lifetime.
                WbSdk.install(context.getApplicationContext(), authInfo, userListener);
            }

            @Override
            public void authorize(WbAuthListener listener) {
                authenticator.authorize(listener);
            }

            @Override
            public void authorizeCallback(int requestCode, int resultCode, Intent data) {
                authenticator.handleAuthResult(requestCode, resultCode, data);
            }
        };
    }
}
