/*
 * Adapts platform WebViewClient callbacks to an SDK WebViewClient. Each callback first asks the
 * host for the SDK WebView. If no host is set or it returns none, the callback does nothing and
 * returns a default: false for the boolean decisions and null for request interception. Otherwise
 * the platform view argument is dropped in favor of that SDK view, platform requests, errors,
 * responses and handlers are wrapped in compat or SDK adapters, and the call is forwarded to the
 * wrapped client. Null platform arguments are passed on as null rather than wrapped.
 */
package com.sina.wbs.webkit.android;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.sina.wbs.api.WebViewHost;
import com.sina.wbs.webkit.WebView;
import com.sina.wbs.webkit.compat.ClientCertRequestCompat;
import com.sina.wbs.webkit.compat.RenderProcessGoneDetailCompat;
import com.sina.wbs.webkit.compat.SafeBrowsingResponseCompat;
import com.sina.wbs.webkit.compat.WebResourceErrorCompat;
import com.sina.wbs.webkit.compat.WebResourceRequestCompat;
import com.sina.wbs.webkit.compat.WebResourceResponseCompat;

public class WebViewClientAndroid extends WebViewClient {

    /**
     * SDK client that receives every forwarded callback; the constructor sets it once.
     */
    private com.sina.wbs.webkit.WebViewClient mClient;
    /**
     * Host that supplies the SDK WebView. The owning WebViewAndroid sets it when the client is
     * installed, and while it is null every callback returns its default.
     */
    private WebViewHost mWebViewExtension;

    public WebViewClientAndroid(com.sina.wbs.webkit.WebViewClient client) {
        mClient = client;
    }

    public void setIWebViewExtension(WebViewHost extension) {
        mWebViewExtension = extension;
    }

    public WebViewHost getIWebViewExtension() {
        return mWebViewExtension;
    }

    /**
     * Resolved on every callback instead of cached, so it reflects whatever the host returns at
     * that moment.
     */
    private WebView getWBSWebView() {
        WebViewHost config = mWebViewExtension;
        if (config == null) {
            return null;
        }
        return config.getWBSWebView();
    }

    /**
     * Returning false lets the platform load the URL itself, which is also the result when no SDK
     * view is available.
     */
    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return false;
        }
        return mClient.shouldOverrideUrlLoading(proxy, url);
    }

    /**
     * Delegates to the string overload, so the SDK client sees only the URL; the request's method,
     * headers and redirect or main-frame flags are not passed on. Below Lollipop it returns false
     * without consulting the client.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return;
        }
        mClient.onPageStarted(proxy, url, favicon);
    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return;
        }
        mClient.onPageFinished(proxy, url);
    }

    @Override
    public void onLoadResource(android.webkit.WebView view, String url) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return;
        }
        mClient.onLoadResource(proxy, url);
    }

    @SuppressLint("NewApi")
    @Override
    public void onPageCommitVisible(android.webkit.WebView view, String url) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return;
        }
        mClient.onPageCommitVisible(proxy, url);
    }

    /**
     * Rebuilds a platform response from only the MIME type, encoding and data stream of the SDK
     * response. A null from the client lets the platform fetch the resource normally.
     */
    @Deprecated
    @Override
    public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return null;
        }
        com.sina.wbs.webkit.WebResourceResponse response = mClient.shouldInterceptRequest(proxy, url);
        if (response == null) {
            return null;
        }
        return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
    }

    /**
     * Checks in order that the API level is high enough, the request and its URL are present, and
     * the SDK view is present. Any failed check returns null, so the platform loads the resource
     * itself. An SDK response is passed back wrapped in WebResourceResponseAndroid rather than
     * copied field by field as in the deprecated overload.
     */
    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        if (request == null || request.getUrl() == null) {
            return null;
        }
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return null;
        }
        WebResourceRequestCompat adapter = new WebResourceRequestCompat(request);
        com.sina.wbs.webkit.WebResourceResponse response = mClient.shouldInterceptRequest(proxy, adapter);
        if (response == null) {
            return null;
        }
        return new WebResourceResponseAndroid(response);
    }

    /**
     * The two Message objects are passed through unchanged, so the client answers by sending one
     * of them.
     */
    @Deprecated
    @Override
    public void onTooManyRedirects(android.webkit.WebView view, Message cancelMsg, Message continueMsg) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return;
        }
        mClient.onTooManyRedirects(proxy, cancelMsg, continueMsg);
    }

    @Deprecated
    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return;
        }
        mClient.onReceivedError(proxy, errorCode, description, failingUrl);
    }

    /**
     * Request and error are each wrapped only when non-null, so the SDK client must accept null
     * for either.
     */
    @SuppressLint("NewApi")
    @Override
    public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return;
        }
        WebResourceRequestCompat requestAdapter = null;
        if (request != null) {
            requestAdapter = new WebResourceRequestCompat(request);
        }
        WebResourceErrorCompat errorAdapter = null;
        if (error != null) {
            errorAdapter = new WebResourceErrorCompat(error);
        }
        mClient.onReceivedError(proxy, requestAdapter, errorAdapter);
    }

    /**
     * Uses the same null handling as onReceivedError: a missing request or response reaches the
     * client as null.
     */
    @SuppressLint("NewApi")
    @Override
    public void onReceivedHttpError(android.webkit.WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return;
        }
        WebResourceRequestCompat requestAdapter = null;
        if (request != null) {
            requestAdapter = new WebResourceRequestCompat(request);
        }
        WebResourceResponseCompat responseAdapter = null;
        if (errorResponse != null) {
            responseAdapter = new WebResourceResponseCompat(errorResponse);
        }
        mClient.onReceivedHttpError(proxy, requestAdapter, responseAdapter);
    }

    @Override
    public void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return;
        }
        mClient.onFormResubmission(proxy, dontResend, resend);
    }

    @Override
    public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return;
        }
        mClient.doUpdateVisitedHistory(proxy, url, isReload);
    }

    /**
     * Only the handler is adapted; the SslError object is passed through in its platform type.
     */
    @Override
    public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return;
        }
        com.sina.wbs.webkit.SslErrorHandler handlerAdapter = null;
        if (handler != null) {
            handlerAdapter = new com.sina.wbs.webkit.SslErrorHandler(handler);
        }
        mClient.onReceivedSslError(proxy, handlerAdapter, error);
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceivedClientCertRequest(android.webkit.WebView view, ClientCertRequest request) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return;
        }
        ClientCertRequestCompat requestAdapter = null;
        if (request != null) {
            requestAdapter = new ClientCertRequestCompat(request);
        }
        mClient.onReceivedClientCertRequest(proxy, requestAdapter);
    }

    /**
     * The platform handler is wrapped in HttpAuthHandlerAndroid so the client can answer the
     * challenge through that type; host and realm pass through unchanged.
     */
    @Override
    public void onReceivedHttpAuthRequest(android.webkit.WebView view, HttpAuthHandler handler, String host, String realm) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return;
        }
        HttpAuthHandlerAndroid handlerAdapter = null;
        if (handler != null) {
            handlerAdapter = new HttpAuthHandlerAndroid(handler);
        }
        mClient.onReceivedHttpAuthRequest(proxy, handlerAdapter, host, realm);
    }

    /**
     * Returning false leaves the key event to the platform view, which is also the result when no
     * SDK view is available.
     */
    @Override
    public boolean shouldOverrideKeyEvent(android.webkit.WebView view, KeyEvent event) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return false;
        }
        return mClient.shouldOverrideKeyEvent(proxy, event);
    }

    @Override
    public void onUnhandledKeyEvent(android.webkit.WebView view, KeyEvent event) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return;
        }
        mClient.onUnhandledKeyEvent(proxy, event);
    }

    @Override
    public void onScaleChanged(android.webkit.WebView view, float oldScale, float newScale) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return;
        }
        mClient.onScaleChanged(proxy, oldScale, newScale);
    }

    @Override
    public void onReceivedLoginRequest(android.webkit.WebView view, String realm, String account, String args) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return;
        }
        mClient.onReceivedLoginRequest(proxy, realm, account, args);
    }

    /**
     * The boolean tells the platform whether the client handled the loss of the render process;
     * with no SDK view it reports false.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onRenderProcessGone(android.webkit.WebView view, RenderProcessGoneDetail detail) {
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return false;
        }
        RenderProcessGoneDetailCompat adapter = null;
        if (detail != null) {
            adapter = new RenderProcessGoneDetailCompat(detail);
        }
        return mClient.onRenderProcessGone(proxy, adapter);
    }

    /**
     * Unlike most callbacks here, this one checks the API level first, returning below Android O
     * MR1 before the host lookup. On those releases no decision is made through the client.
     */
    @SuppressLint("NewApi")
    @Override
    public void onSafeBrowsingHit(android.webkit.WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return;
        }
        WebView proxy = getWBSWebView();
        if (proxy == null) {
            return;
        }
        WebResourceRequestCompat requestAdapter = null;
        if (request != null) {
            requestAdapter = new WebResourceRequestCompat(request);
        }
        SafeBrowsingResponseCompat responseAdapter = null;
        if (callback != null) {
            responseAdapter = new SafeBrowsingResponseCompat(callback);
        }
        mClient.onSafeBrowsingHit(proxy, requestAdapter, threatType, responseAdapter);
    }

}
