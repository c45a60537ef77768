/*
 * Base chrome client that apps subclass and pass to WebView.setWebChromeClient, which hands it on
 * to the engine's view. Most callbacks are empty. The JavaScript dialog, window-creation, console
 * and file-chooser methods return false, meaning the event is not handled. The video poster and
 * loading-view getters return null. Only permission requests get an active default.
 */
package com.sina.wbs.webkit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.sina.wbs.webkit.compat.ConsoleMessageCompat;
import com.sina.wbs.webkit.compat.JsPromptResultCompat;
import com.sina.wbs.webkit.compat.JsResultCompat;
import com.sina.wbs.webkit.compat.PermissionRequestCompat;

/**
 * Engine-neutral chrome client. The defaults do what the platform's WebChromeClient does.
 */
public class WebChromeClient {

    /**
     * Abstract, so any instance comes from a subclass. getMode returns one of the constants below.
     */
    public static abstract class FileChooserParams {
        public static final int MODE_OPEN = 0;
        public static final int MODE_OPEN_MULTIPLE = 1;
        public static final int MODE_SAVE = 3;

        public abstract int getMode();

        public abstract String[] getAcceptTypes();

        public abstract boolean isCaptureEnabled();

        public abstract CharSequence getTitle();

        public abstract String getFilenameHint();

        public abstract Intent createIntent();
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onReceivedIcon(WebView view, Bitmap icon) {
    }

    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
    }

    public void onShowCustomView(View view, CustomViewCallback callback) {
    }

    public void onHideCustomView() {
    }

    /**
     * Returning false declines the new window, so resultMsg is left unsent.
     */
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    public void onRequestFocus(WebView view) {
    }

    public void onCloseWindow(WebView window) {
    }

    /**
     * Returning false lets the engine handle the dialog. A subclass that returns true takes over
     * answering result itself. The same holds for confirm, prompt and before-unload.
     */
    public boolean onJsAlert(WebView view, String url, String message, JsResultCompat result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResultCompat result) {
        return false;
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResultCompat result) {
        return false;
    }

    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResultCompat result) {
        return false;
    }

    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
    }

    public void onGeolocationPermissionsHidePrompt() {
    }

    /**
     * Every permission request is denied unless a subclass overrides this method.
     */
    public void onPermissionRequest(PermissionRequestCompat request) {
        request.deny();
    }

    public void onPermissionRequestCanceled(PermissionRequestCompat request) {
    }

    /**
     * false means the message was not consumed by the app.
     */
    public boolean onConsoleMessage(ConsoleMessageCompat consoleMessage) {
        return false;
    }

    public Bitmap getDefaultVideoPoster() {
        return null;
    }

    public View getVideoLoadingProgressView() {
        return null;
    }

    public void getVisitedHistory(ValueCallback<String[]> callback) {
    }

    /**
     * Returning false shows no chooser. A subclass that returns true takes over delivering the
     * chosen URIs through filePathCallback.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return false;
    }
}
