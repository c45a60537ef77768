/*
 * Runs a third-party OAuth sign-in and returns the outcome to whichever activity started it for a
 * result. onCreate registers the app with the SDK and starts authorize at once. The SDK's answer
 * arrives in onActivityResult, which passes it to authorizeCallback, and from there to
 * AuthListener. AuthListener hands a token to handleToken and turns an error or cancel into
 * RESULT_CANCELED. Every path finishes the activity, and only a token whose session is valid
 * yields RESULT_OK with the token in the access_token extra.
 */
package com.weibo.planetvideo.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.core.auth.AuthInfo;
import com.sina.weibo.core.auth.UserListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.utils.LogUtils;

import java.lang.ref.WeakReference;

public class WBAuthActivity extends StatisticsActivity {

    private static final String TAG = "WBAuthActivity";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Holds the app key, the redirect URL, the comma-separated permission scopes and the hash
        // key that the SDK sends with the authorization request.
        AuthInfo info = new AuthInfo(this, "YOUR_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write",
                "YOUR_APP_HASH_KEY");

        authApi = WBAPIFactory.createWBAPI(this);
        // The listener gives the SDK the uid of the active account, or an empty string when no one
        // is signed in.
        authApi.registerApp(this, info, new UserListener() {
            @Override
            public String getUId() {
                User user = AccountUtils.getActiveUser();
                return user != null ? user.getUid() : "";
            }
        });
        // The flow starts as soon as the activity is created, with no user input. Its result comes
        // back through onActivityResult.
        authApi.authorize(new AuthListener(this));
    }

    /**
     * Holds the activity only weakly, so a listener kept by the SDK does not keep a destroyed
     * activity alive. Every callback checks for null before touching it.
     */
    private static class AuthListener implements WbAuthListener {
        WeakReference<WBAuthActivity> activityRef;
        WBAuthActivity activity;
        public AuthListener(WBAuthActivity act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void onComplete(Oauth2AccessToken oauth2AccessToken) {
            WBAuthActivity activity = activityRef.get();
            if(activity != null){
                activity.handleToken(oauth2AccessToken);
            }
        }

        @Override
        public void onError(UiError uiError) {
            WBAuthActivity activity = activityRef.get();
            LogUtils.log(TAG, "onError");
            // The toast uses the application context, so it still shows when the activity has
            // already been collected.
            Toast.makeText(BaseApp.getApp(), "微博授权出错", Toast.LENGTH_SHORT).show();
            Intent data = new Intent();
            if (activity != null) {
                activity.setResult(Activity.RESULT_CANCELED, data);
                activity.finish();
            }
        }

        @Override
        public void onCancel() {
            WBAuthActivity activity = activityRef.get();
            LogUtils.log(TAG, "onCancel");
            if (activity != null) {
                Intent data = new Intent();
                activity.setResult(Activity.RESULT_CANCELED, data);
                activity.finish();
            }
        }
    }

    private IWBAPI authApi;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // forward the result of the SDK's authorization request
        if (authApi != null && 32973 == requestCode) {
            authApi.authorizeCallback(requestCode, resultCode, data);
        }
    }

    /**
     * A null token and a token whose session is not valid both give RESULT_CANCELED with an empty
     * intent. A valid token gives RESULT_OK with access_token set. All three cases finish the
     * activity.
     */
    public void handleToken(Oauth2AccessToken at) {
        if (at == null) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        LogUtils.log(TAG, "onComplete");
        if (at.isSessionValid()) {
            Intent data = new Intent();
            data.putExtra("access_token", at.getAccessToken());
            // The token is also passed to LogUtils.putValue under the key sso_token.
            LogUtils.putValue("sso_token", at.getAccessToken());
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
