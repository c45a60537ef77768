/*
 * Runs one web authorization in a WebView and reports at most one outcome to its listener. The
 * listener field is cleared after the first report, and the registry entry is unregistered on both
 * the redirect and the back paths.
 */
package com.sina.weibo.sdk.web;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sina.weibo.core.utils.Utility;
import com.sina.weibo.sdk.AuthListenerRegistry;
import com.sina.weibo.sdk.WebAuthRequest;
import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

/**
 * Shows the Weibo authorization page of a WebAuthRequest. When the page goes to the redirect URL,
 * its parameters end the request: an error is reported (access_denied as a cancel), otherwise the
 * token they hold is saved and reported. Leaving the page with back cancels. The listener comes from
 * AuthListenerRegistry and is removed once told.
 */
public class WebActivity extends Activity {
    private WebAuthRequest request;
    private WbAuthListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a request in the intent extras there is nothing to load, so the activity closes
        // before any listener lookup.
        request = WebAuthRequest.readFromBundle(getIntent().getExtras());
        if (request == null) {
            finish();
            return;
        }
        // Both handlers check this for null, so a key with no listener still unregisters and
        // finishes without a report.
        listener = AuthListenerRegistry.getInstance().findListener(request.getListenerKey());
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the redirect URL itself; any other
                // URL loads normally.
                if (isRedirect(url)) {
                    handleRedirect(url);
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(request.getUrl());
    }

    private boolean isRedirect(String url) {
        String redirect = request.getRedirectUrl();
        // This is a prefix match, so a redirect with appended query or fragment parameters still
        // counts. An empty redirect URL never matches.
        return !TextUtils.isEmpty(redirect) && url != null && url.startsWith(redirect);
    }

    private void handleRedirect(String url) {
        Bundle values = Utility.parseUrl(url);
        // An unparsable URL becomes an empty bundle, which has no error and so falls into the
        // token branch. That yields a token with empty fields and expiry 0.
        if (values == null) {
            values = new Bundle();
        }
        String error = values.getString("error");
        if (listener != null) {
            if ("access_denied".equals(error)) {
                listener.onCancel();
            } else if (!TextUtils.isEmpty(error)) {
                listener.onError(new UiError(-1, error, values.getString("error_description")));
            } else {
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                AccessTokenHelper.writeAccessToken(this, token);
                listener.onComplete(token);
            }
            // Cleared so a later back press cannot report a second outcome.
            listener = null;
        }
        AuthListenerRegistry.getInstance().unregister(request.getListenerKey());
        finish();
    }

    @Override
    public void onBackPressed() {
        if (listener != null) {
            listener.onCancel();
            listener = null;
        }
        if (request != null) {
            AuthListenerRegistry.getInstance().unregister(request.getListenerKey());
        }
        super.onBackPressed();
    }
}
