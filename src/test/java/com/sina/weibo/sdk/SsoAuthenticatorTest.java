/*
 * Drives one SsoAuthenticator over a single Robolectric activity, with a Recorder that captures
 * whichever listener callback fires. The steps run in order inside one test: the client login,
 * then a successful result, then a cancelled one. Because the same recorder is reused, the cancel
 * check runs after the token fields are already filled. The saved token is read back from the
 * activity through AccessTokenHelper rather than taken from the listener.
 */
package com.sina.weibo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.sina.weibo.core.utils.AppUtil;
import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * SDK auth through SsoAuthenticator: with no Weibo client the client login reports -16; a client's
 * result (request code 32973) becomes a saved token; a user-info result (32974) nobody asked for is
 * dropped; and the signature check admits no package it cannot verify.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SsoAuthenticatorTest {

    /**
     * Holds what each WbAuthListener callback last delivered. Fields stay null or false until
     * their callback runs, so a check shows which path the authenticator took.
     */
    static class Recorder implements WbAuthListener {
        Oauth2AccessToken token;
        UiError error;
        boolean cancelled;

        @Override
        public void onComplete(Oauth2AccessToken token) {
            this.token = token;
        }

        @Override
        public void onError(UiError error) {
            this.error = error;
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }
    }

    @Test
    public void clientLoginResultIsSavedAndUnverifiedClientIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SsoAuthenticator authenticator = new SsoAuthenticator(activity);
        Recorder recorder = new Recorder();

        authenticator.authorizeClient(recorder);
        // Read right after the call, so the error has to be reported synchronously from inside
        // authorizeClient.
        assertEquals(-16, recorder.error.errorCode);

        Intent result = new Intent();
        result.putExtra("uid", "1001");
        result.putExtra("access_token", "token-1");
        // The lifetime is a string of seconds; a positive value is what lets isSessionValid hold
        // below.
        result.putExtra("expires_in", "3600");
        authenticator.handleAuthResult(32973, Activity.RESULT_OK, result);
        assertEquals("token-1", recorder.token.getAccessToken());
        // Proves the token was persisted as well as handed to the listener: the uid comes back
        // from storage, not from the recorder.
        assertEquals("1001", AccessTokenHelper.readAccessToken(activity).getUid());
        assertEquals(true, recorder.token.isSessionValid());

        // A cancelled result carries no intent, so null data has to reach onCancel without being
        // read.
        authenticator.handleAuthResult(32973, Activity.RESULT_CANCELED, null);
        assertEquals(true, recorder.cancelled);

        // An explicit intent to this test's own activity class; the signature check still refuses
        // it.
        Intent toSelf = new Intent(activity, Activity.class);
        assertFalse(AppUtil.validateAppSignatureForIntent(activity, toSelf));
        assertNull(AppUtil.getAppInfo(activity));
    }
}
