/*
 * Adapts the platform android.webkit.WebView to the SDK's IWebView interface. SDK-typed listeners,
 * clients and messages are wrapped in platform adapters before reaching the base class, and
 * platform results are wrapped back in SDK or compat types. A WebViewHost attached after
 * construction links the view to the SDK: the wrapped clients receive it, and the overridden
 * scroll, touch, draw, layout, configuration and destroy methods look up a ViewHook through it on
 * every call. When a hook exists it replaces the default behavior and gets mWebViewAccess to reach
 * the base implementations; otherwise the base method runs. Calls gated by API level return
 * silently, or with null, on older releases.
 */
package com.sina.wbs.webkit.android;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.sina.wbs.api.SdkMarker;
import com.sina.wbs.api.WebViewHost;
import com.sina.wbs.view.hook.ViewHook;
import com.sina.wbs.webkit.DownloadListener;
import com.sina.wbs.webkit.ValueCallback;
import com.sina.wbs.webkit.WebChromeClient;
import com.sina.wbs.webkit.WebMessage;
import com.sina.wbs.webkit.WebMessagePort;
import com.sina.wbs.webkit.WebSettings;
import com.sina.wbs.webkit.WebViewClient;
import com.sina.wbs.webkit.compat.WebBackForwardListCompat;
import com.sina.wbs.webkit.compat.WebMessagePortCompat;
import com.sina.wbs.webkit.ifs.IHitTestResult;
import com.sina.wbs.webkit.ifs.IWebBackForwardList;
import com.sina.wbs.webkit.ifs.IWebView;

public class WebViewAndroid extends WebView implements IWebView {

    /**
     * Host that links this view to the SDK. It stays null from construction until
     * setIWebViewExtension is called, and while it is null every hooked method below falls through
     * to the base WebView.
     */
    private WebViewHost mWebViewExtension;

    // Gives the callback client access to the original View implementations.
    private SdkMarker mWebViewAccess = new SdkMarker() {

        // Each super_ method calls WebViewAndroid.super directly and so skips this class's
        // overrides. A ViewHook that calls back through this accessor therefore reaches the base
        // behavior without re-entering itself.
        @Override
        public boolean super_overScrollBy(
                int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            return WebViewAndroid.super.overScrollBy(
                    deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        @Override
        public void super_onScrollChanged(int l, int t, int oldl, int oldt) {
            WebViewAndroid.super.onScrollChanged(l, t, oldl, oldt);
        }

        @Override
        public void super_computeScroll() {
            WebViewAndroid.super.computeScroll();
        }

        @Override
        public boolean super_dispatchTouchEvent(MotionEvent ev) {
            return WebViewAndroid.super.dispatchTouchEvent(ev);
        }

        @Override
        public void super_invalidate() {
            WebViewAndroid.super.invalidate();
        }

        @Override
        public boolean super_onInterceptTouchEvent(MotionEvent ev) {
            return WebViewAndroid.super.onInterceptTouchEvent(ev);
        }

        @Override
        public void super_onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            WebViewAndroid.super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

        @Override
        public boolean super_onTouchEvent(MotionEvent event) {
            return WebViewAndroid.super.onTouchEvent(event);
        }

        @Override
        public void super_draw(Canvas canvas) {
            WebViewAndroid.super.draw(canvas);
        }

        @Override
        public void super_onConfigurationChanged(Configuration newConfig) {
            WebViewAndroid.super.onConfigurationChanged(newConfig);
        }

        @Override
        public void super_requestLayout() {
            WebViewAndroid.super.requestLayout();
        }

        @Override
        public void super_destroy() {
            WebViewAndroid.super.destroy();
        }

        // Returns the outer view itself, so a hook can read or change the view's state while
        // holding only this accessor.
        @Override
        public View getView() {
            return WebViewAndroid.this;
        }
    };

    /**
     * While these constructors run, the host field is still null. Any invalidate or requestLayout
     * that the base class triggers during construction takes the base path, so the host has to be
     * attached afterwards.
     */
    public WebViewAndroid(Context context) {
        super(context);
    }

    public WebViewAndroid(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WebViewAndroid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewAndroid(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public WebViewAndroid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getCoreType() {
        return 0;
    }

    @Override
    public View getCoreView() {
        return this;
    }

    /**
     * Below KitKat the script is handed to loadUrl instead, so it only runs if it is in a form
     * loadUrl executes, and resultCallback is never called. From KitKat on, the SDK callback is
     * wrapped in ValueCallbackAndroid for the platform.
     */
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            loadUrl(script);
            return;
        }

        super.evaluateJavascript(script, new ValueCallbackAndroid<String>(resultCallback));
    }

    /**
     * Below Android M the request is dropped and the callback never fires. Otherwise the SDK
     * callback is wrapped in VisualStateCallbackAndroid.
     */
    @Override
    public void postVisualStateCallback(long requestId, com.sina.wbs.webkit.WebView.VisualStateCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        super.postVisualStateCallback(requestId, new VisualStateCallbackAndroid(callback));
    }

    @Override
    public void saveWebArchive(String filename, boolean autoname, ValueCallback<String> callback) {
        super.saveWebArchive(filename, autoname, new ValueCallbackAndroid(callback));
    }

    /**
     * Installs a new DownloadListenerAndroid wrapper on each call; the SDK listener is reachable
     * only through that wrapper.
     */
    @Override
    public void setDownloadListener(DownloadListener downloadListener) {
        super.setDownloadListener(new DownloadListenerAndroid(downloadListener));
    }

    /**
     * Below Jelly Bean the listener is ignored, so find results are not reported to it.
     */
    @Override
    public void setFindListener(com.sina.wbs.webkit.WebView.FindListener findListener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }

        super.setFindListener(new FindListenerAndroid(findListener));
    }

    /**
     * The wrapper is given the host as it is at this moment, and a later setIWebViewExtension does
     * not reach it. Attach the host first, then set the clients; the same holds for
     * setWebViewClient below.
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        WebChromeClientAndroid wrapper = new WebChromeClientAndroid(client);
        wrapper.setIWebViewExtension(mWebViewExtension);
        super.setWebChromeClient(wrapper);
    }

    /**
     * If the host is null when this runs, the wrapper answers every callback with its default and
     * never forwards anything to client.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        WebViewClientAndroid wrapper = new WebViewClientAndroid(client);
        wrapper.setIWebViewExtension(mWebViewExtension);
        super.setWebViewClient(wrapper);
    }

    /**
     * Returns null instead of a wrapper when the platform has no hit test result; otherwise a new
     * HitTestResultAndroid is built on each call.
     */
    @Override
    public IHitTestResult getHitTestResultInner() {
        WebView.HitTestResult hitTest = super.getHitTestResult();
        if (hitTest != null) {
            return new HitTestResultAndroid(hitTest);
        }
        return null;
    }

    /**
     * Each call builds a fresh pair of wrappers around the platform settings, so two calls do not
     * return the same object.
     */
    @Override
    public WebSettings getSettingsInner() {
        android.webkit.WebSettings settings = getSettings();
        if (settings == null) {
            return null;
        }
        return new WebSettings(new WebSettingsAndroid(settings));
    }

    /**
     * Returns null below Android M or when the platform returns no ports. Otherwise each platform
     * port is wrapped in a WebMessagePortCompat at the same index, so a channel of two ports
     * yields an array of two wrappers.
     */
    @Override
    public WebMessagePort[] createWebMessageChannelInner() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }

        android.webkit.WebMessagePort[] ports = createWebMessageChannel();
        if (ports == null) {
            return null;
        }
        WebMessagePort[] wrappers = new WebMessagePort[ports.length];
        for (int i = 0; i < wrappers.length; i += 1) {
            wrappers[i] = new WebMessagePortCompat(ports[i]);
        }
        return wrappers;
    }

    /**
     * The platform list is wrapped without a null check, so WebBackForwardListCompat receives
     * whatever the platform returned. restoreStateInner and saveStateInner below do the same.
     */
    @Override
    public IWebBackForwardList copyBackForwardListInner() {
        WebBackForwardList forwardList = copyBackForwardList();
        return new WebBackForwardListCompat(forwardList);
    }

    @Override
    public IWebBackForwardList restoreStateInner(Bundle savedState) {
        WebBackForwardList forwardList = restoreState(savedState);
        return new WebBackForwardListCompat(forwardList);
    }

    @Override
    public IWebBackForwardList saveStateInner(Bundle outState) {
        WebBackForwardList forwardList = saveState(outState);
        return new WebBackForwardListCompat(forwardList);
    }

    /**
     * Below Android M the message is dropped silently.
     */
    @Override
    public void postWebMessage(WebMessage message, Uri targetOrigin) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        super.postWebMessage(new WebMessageAndroid(message), targetOrigin);
    }

    /**
     * Follows the same path as evaluateJavascript under the interface's differently cased name.
     */
    @Override
    public void evaluateJavaScript(String script, ValueCallback<String> resultCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            loadUrl(script);
            return;
        }

        super.evaluateJavascript(script, new ValueCallbackAndroid<String>(resultCallback));
    }

    public void setIWebViewExtension(WebViewHost extension) {
        mWebViewExtension = extension;
    }

    public WebViewHost getIWebViewExtension() {
        return mWebViewExtension;
    }

    /**
     * Looks up the ViewHook through the host's client manager on every call rather than caching
     * it, so a hook registered or removed later takes effect on the next event. Returns null when
     * no host is attached.
     */
    private ViewHook getWebViewCallbackClient() {
        WebViewHost config = mWebViewExtension;
        if (config == null) {
            return null;
        }
        return config.getClientManager().getService(ViewHook.class);
    }

    /**
     * This pattern is shared by all the View overrides below. When a hook exists it handles the
     * call entirely and receives mWebViewAccess, and the base implementation runs only if the hook
     * calls the matching super_ method. Without a hook the base method runs directly.
     */
    @Override
    protected boolean overScrollBy(
            int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        ViewHook client = getWebViewCallbackClient();
        if (client != null) {
            return client.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, mWebViewAccess);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        ViewHook callbackClient = getWebViewCallbackClient();
        if (callbackClient != null) {
            callbackClient.onScrollChanged(l, t, oldl, oldt, mWebViewAccess);
            return;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void computeScroll() {
        ViewHook callbackClient = getWebViewCallbackClient();
        if (callbackClient != null) {
            callbackClient.computeScroll(mWebViewAccess);
            return;
        }
        super.computeScroll();
    }

    /**
     * For the touch methods the hook's boolean is returned as is, so the hook alone decides
     * whether the event counts as consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewHook callbackClient = getWebViewCallbackClient();
        if (callbackClient != null) {
            return callbackClient.dispatchTouchEvent(ev, mWebViewAccess);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void invalidate() {
        ViewHook callbackClient = getWebViewCallbackClient();
        if (callbackClient != null) {
            callbackClient.invalidate(mWebViewAccess);
            return;
        }
        super.invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ViewHook callbackClient = getWebViewCallbackClient();
        if (callbackClient != null) {
            return callbackClient.onInterceptTouchEvent(ev, mWebViewAccess);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        ViewHook callbackClient = getWebViewCallbackClient();
        if (callbackClient != null) {
            callbackClient.onOverScrolled(scrollX, scrollY, clampedX, clampedY, mWebViewAccess);
            return;
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewHook callbackClient = getWebViewCallbackClient();
        if (callbackClient != null) {
            return callbackClient.onTouchEvent(event, mWebViewAccess);
        }
        return super.onTouchEvent(event);
    }

    /**
     * A hook that does not call super_draw suppresses the WebView's own drawing for that frame.
     */
    @Override
    public void draw(Canvas canvas) {
        ViewHook callbackClient = getWebViewCallbackClient();
        if (callbackClient != null) {
            callbackClient.draw(canvas, mWebViewAccess);
            return;
        }
        super.draw(canvas);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        ViewHook callbackClient = getWebViewCallbackClient();
        if (callbackClient != null) {
            callbackClient.onConfigurationChanged(newConfig, mWebViewAccess);
            return;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void requestLayout() {
        ViewHook callbackClient = getWebViewCallbackClient();
        if (callbackClient != null) {
            callbackClient.requestLayout(mWebViewAccess);
            return;
        }
        super.requestLayout();
    }

    /**
     * With a hook present, the base destroy runs only if the hook calls super_destroy, so tearing
     * down the platform view depends on the hook.
     */
    @Override
    public void destroy() {
        ViewHook callbackClient = getWebViewCallbackClient();
        if (callbackClient != null) {
            callbackClient.destroy(mWebViewAccess);
            return;
        }
        super.destroy();
    }

    /**
     * Exposes the same accessor instance that the hooks receive.
     */
    @Override
    public SdkMarker getWebViewAccess() {
        return mWebViewAccess;
    }

    @Override
    public void applyExternalClients() {
    }
}
