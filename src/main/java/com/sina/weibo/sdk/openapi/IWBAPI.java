package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.core.auth.AuthInfo;
import com.sina.weibo.core.auth.UserListener;
import com.sina.weibo.sdk.auth.WbAuthListener;

/**
 * The SDK as an app activity uses it: register the app, authorize, and hand back the client's
 * result from onActivityResult.
 */
public interface IWBAPI {
    void registerApp(Context context, AuthInfo authInfo, UserListener userListener);

    void authorize(WbAuthListener listener);

    void authorizeCallback(int requestCode, int resultCode, Intent data);
}
