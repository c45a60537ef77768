/*
 * Base page client that apps subclass and pass to WebView.setWebViewClient. Two methods route
 * newer callbacks to older ones: the request-based shouldInterceptRequest goes to the URL form,
 * and the request-based onReceivedError goes to the code-and-description form, but only for
 * main-frame errors. Defaults that must answer a request answer no: redirects and form
 * resubmission are cancelled, client certificates and HTTP auth are refused, and Safe Browsing
 * hits show an interstitial.
 */
package com.sina.wbs.webkit;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;

import com.sina.wbs.webkit.android.HttpAuthHandlerAndroid;
import com.sina.wbs.webkit.compat.ClientCertRequestCompat;
import com.sina.wbs.webkit.compat.RenderProcessGoneDetailCompat;
import com.sina.wbs.webkit.compat.SafeBrowsingResponseCompat;
import com.sina.wbs.webkit.compat.WebResourceErrorCompat;
import com.sina.wbs.webkit.compat.WebResourceRequestCompat;
import com.sina.wbs.webkit.compat.WebResourceResponseCompat;

/**
 * Engine-neutral page client. The defaults do what the platform's WebViewClient does.
 */
public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // false lets the engine load the URL itself.
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onLoadResource(WebView view, String url) {
    }

    public void onPageCommitVisible(WebView view, String url) {
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequestCompat request) {
        // Overriding only the URL form is enough to intercept every request. A null return lets
        // the engine load the resource itself.
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // cancelMsg is sent, so too many redirects stop the load unless a subclass sends
        // continueMsg instead.
        cancelMsg.sendToTarget();
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedError(WebView view, WebResourceRequestCompat request, WebResourceErrorCompat error) {
        // A sub-resource error, or a null request or error, never reaches the four-argument form.
        // For example, a failed image is dropped, while a failed page load arrives with its error
        // code and URL.
        if (request != null && error != null && request.isForMainFrame()) {
            // String.valueOf turns a null description into the text "null".
            onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
        }
    }

    public void onReceivedHttpError(WebView view, WebResourceRequestCompat request, WebResourceResponseCompat errorResponse) {
    }

    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // Form data is not sent again unless a subclass sends resend instead.
        dontResend.sendToTarget();
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    /**
     * Leaves the handler unanswered, so a subclass that calls super can still proceed or cancel.
     */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }

    public void onReceivedClientCertRequest(WebView view, ClientCertRequestCompat request) {
        // No client certificate is offered unless a subclass overrides this method.
        request.cancel();
    }

    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandlerAndroid handler, String host, String realm) {
        // Auth is cancelled. A subclass can call handler.proceed with a user name and password
        // instead.
        handler.cancel();
    }

    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return false;
    }

    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
    }

    public void onScaleChanged(WebView view, float oldScale, float newScale) {
    }

    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
    }

    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetailCompat detail) {
        // false reports the loss of the render process as not handled.
        return false;
    }

    public void onSafeBrowsingHit(WebView view, WebResourceRequestCompat request, int threatType, SafeBrowsingResponseCompat callback) {
        // Always shows the interstitial, passing true as its argument.
        callback.showInterstitial(true);
    }
}
