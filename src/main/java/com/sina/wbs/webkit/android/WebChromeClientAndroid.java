/*
 * Adapts the platform WebChromeClient to the SDK's own WebChromeClient. Each platform callback is
 * forwarded to the SDK client with platform objects swapped for compat wrappers and the platform
 * view replaced by the SDK WebView taken from the WebViewHost. Callbacks that carry a view are
 * forwarded only when both the SDK client and the host's WebView are present; the others need only
 * the client. In every other case the platform superclass behaviour runs, so a null client gives
 * default platform handling. setIWebViewExtension has to be called before page callbacks arrive,
 * or the view-bearing events fall through to super.
 */
package com.sina.wbs.webkit.android;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.sina.wbs.api.WebViewHost;
import com.sina.wbs.webkit.WebView;
import com.sina.wbs.webkit.compat.ConsoleMessageCompat;
import com.sina.wbs.webkit.compat.CustomViewCallbackCompat;
import com.sina.wbs.webkit.compat.FileChooserParamsCompat;
import com.sina.wbs.webkit.compat.GeolocationPermissionsCallbackCompat;
import com.sina.wbs.webkit.compat.JsPromptResultCompat;
import com.sina.wbs.webkit.compat.JsResultCompat;
import com.sina.wbs.webkit.compat.PermissionRequestCompat;
import com.sina.wbs.webkit.compat.ValueCallbackCompat;

public class WebChromeClientAndroid extends WebChromeClient {
    /**
     * SDK-side client that receives the forwarded events; it may be null.
     */
    private com.sina.wbs.webkit.WebChromeClient mWebChromeClient;
    /**
     * Host that maps events back to the SDK WebView; it is null until setIWebViewExtension is
     * called.
     */
    private WebViewHost mWebViewExtension;

    public WebChromeClientAndroid(com.sina.wbs.webkit.WebChromeClient webChromeClient) {
        mWebChromeClient = webChromeClient;
    }

    public void setIWebViewExtension(WebViewHost webViewExtension) {
        mWebViewExtension = webViewExtension;
    }

    public WebViewHost getIWebViewExtension() {
        return mWebViewExtension;
    }

    /**
     * Returns null when no host is set or the host has no WebView, which sends view-bearing
     * callbacks to the superclass.
     */
    private WebView getWBSWebView(){
        if(mWebViewExtension == null){
            return null;
        }
        return mWebViewExtension.getWBSWebView();
    }

    @Override
    public void onProgressChanged(android.webkit.WebView view, int newProgress) {
        WebView wbsWebview = getWBSWebView();
        // For example, with a client set but no host, progress 50 goes to super.onProgressChanged
        // rather than to the SDK client.
        if (mWebChromeClient != null && wbsWebview != null) {
            mWebChromeClient.onProgressChanged(wbsWebview, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView view, String title) {
        WebView wbsWebview = getWBSWebView();
        if (mWebChromeClient != null && wbsWebview != null) {
            mWebChromeClient.onReceivedTitle(wbsWebview, title);
        } else {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedIcon(android.webkit.WebView view, Bitmap icon) {
        WebView wbsWebview = getWBSWebView();
        if (mWebChromeClient != null && wbsWebview != null) {
            mWebChromeClient.onReceivedIcon(wbsWebview, icon);
        } else {
            super.onReceivedIcon(view, icon);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(android.webkit.WebView view, String url, boolean precomposed) {
        WebView wbsWebview = getWBSWebView();
        if (mWebChromeClient != null && wbsWebview != null) {
            mWebChromeClient.onReceivedTouchIconUrl(wbsWebview, url, precomposed);
        } else {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    @Override
    public void onShowCustomView(View customView, CustomViewCallback callback) {
        // Custom-view events carry no WebView, so only the client has to exist; the platform
        // callback reaches it wrapped in CustomViewCallbackCompat.
        if (mWebChromeClient != null) {
            mWebChromeClient.onShowCustomView(customView, new CustomViewCallbackCompat(callback));
        } else {
            super.onShowCustomView(customView, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        // Hiding needs no view either and is forwarded whenever a client exists.
        if (mWebChromeClient != null) {
            mWebChromeClient.onHideCustomView();
        } else {
            super.onHideCustomView();
        }
    }

    @Override
    public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView wbsWebview = getWBSWebView();
        // The boolean keeps its platform meaning: true tells the engine that a new window will be
        // supplied through resultMsg, which is passed to the client untouched.
        return mWebChromeClient != null && wbsWebview != null ? mWebChromeClient.onCreateWindow(wbsWebview, isDialog, isUserGesture, resultMsg) : super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onRequestFocus(android.webkit.WebView view) {
        WebView wbsWebview = getWBSWebView();
        if (mWebChromeClient != null && wbsWebview != null) {
            mWebChromeClient.onRequestFocus(wbsWebview);
        } else {
            super.onRequestFocus(view);
        }
    }

    @Override
    public void onCloseWindow(android.webkit.WebView view) {
        WebView wbsWebview = getWBSWebView();
        if (mWebChromeClient != null && wbsWebview != null) {
            mWebChromeClient.onCloseWindow(wbsWebview);
        } else {
            super.onCloseWindow(view);
        }
    }

    @Override
    public boolean onJsAlert(android.webkit.WebView view, String url, String message, JsResult result) {
        WebView wbsWebview = getWBSWebView();
        // Returning true means the handler takes over the dialog and must answer the JsResult; the
        // SDK client receives that result wrapped in JsResultCompat.
        return mWebChromeClient != null && wbsWebview != null ? mWebChromeClient.onJsAlert(wbsWebview, url, message, new JsResultCompat(result)) : super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(android.webkit.WebView view, String url, String message, JsResult result) {
        WebView wbsWebview = getWBSWebView();
        return mWebChromeClient != null && wbsWebview != null ? mWebChromeClient.onJsConfirm(wbsWebview, url, message, new JsResultCompat(result)) : super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        WebView wbsWebview = getWBSWebView();
        // The prompt's defaultValue and the wrapped JsPromptResult both pass through, so the
        // client decides what text, if any, is confirmed.
        return mWebChromeClient != null && wbsWebview != null ? mWebChromeClient.onJsPrompt(wbsWebview, url, message, defaultValue, new JsPromptResultCompat(result)) : super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsBeforeUnload(android.webkit.WebView view, String url, String message, JsResult result) {
        WebView wbsWebview = getWBSWebView();
        // beforeunload dialogs follow the same contract: true means the client must answer the
        // wrapped JsResult itself.
        return mWebChromeClient != null && wbsWebview != null ? mWebChromeClient.onJsBeforeUnload(wbsWebview, url, message, new JsResultCompat(result)) : super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Geolocation prompts carry only the origin, so no WebView lookup is needed and only the
        // client is checked.
        if (mWebChromeClient != null) {
            mWebChromeClient.onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissionsCallbackCompat(callback));
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        if (mWebChromeClient != null) {
            mWebChromeClient.onGeolocationPermissionsHidePrompt();
        } else {
            super.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (mWebChromeClient != null) {
            // A request and its later cancellation each get a new PermissionRequestCompat, so the
            // two calls never share a wrapper object.
            mWebChromeClient.onPermissionRequest(new PermissionRequestCompat(request));
        } else {
            super.onPermissionRequest(request);
        }

    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        if (mWebChromeClient != null) {
            mWebChromeClient.onPermissionRequestCanceled(new PermissionRequestCompat(request));
        } else {
            super.onPermissionRequestCanceled(request);
        }

    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The client's boolean is returned as the platform's handled flag for the console message.
        return mWebChromeClient != null ? mWebChromeClient.onConsoleMessage(new ConsoleMessageCompat(consoleMessage)) : super.onConsoleMessage(consoleMessage);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // The video poster and the loading view come from the client when one is set; otherwise
        // the platform defaults apply.
        return mWebChromeClient != null ? mWebChromeClient.getDefaultVideoPoster() : super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return mWebChromeClient != null ? mWebChromeClient.getVideoLoadingProgressView() : super.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        if (mWebChromeClient != null) {
            // The platform callback is wrapped in ValueCallbackCompat, which the SDK client
            // receives in order to return the visited URLs.
            mWebChromeClient.getVisitedHistory(new ValueCallbackCompat<>(callback));
        } else {
            super.getVisitedHistory(callback);
        }

    }

    @Override
    public boolean onShowFileChooser(android.webkit.WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        WebView wbsWebview = getWBSWebView();
        // Returning true obliges the handler to call the file path callback later; the SDK client
        // receives that callback and the chooser parameters as compat wrappers.
        return mWebChromeClient != null && wbsWebview != null ? mWebChromeClient.onShowFileChooser(wbsWebview, new ValueCallbackCompat<>(filePathCallback), new FileChooserParamsCompat(fileChooserParams)) : super.onShowFileChooser(view, filePathCallback, fileChooserParams);
    }
}
