/*
 * Runs one WeiboWebView for a StatisticsActivity. It sets up the web view's clients and settings,
 * wires the JS bridge, and sends account and login events to named handlers. The host must call
 * setContainer and setDelegate before init(), because setupClients passes those values to the
 * chrome client and the client callbacks use eventListener without null checks. The host relays
 * lifecycle calls, and onDestroy tears everything down in order. Each navigation clears
 * sessionStore and stops bridge actions, and each finished page reloads the bridge script.
 */
package com.weibo.planetvideo.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.sina.wbs.webkit.CookieManager;
import com.sina.wbs.webkit.DownloadListener;
import com.sina.wbs.webkit.SslErrorHandler;
import com.sina.wbs.webkit.WebResourceResponse;
import com.sina.wbs.webkit.WebSettings;
import com.sina.wbs.webkit.WebView;
import com.sina.wbs.webkit.WebViewClient;
import com.weibo.exttask.ReflectionUtils;
import com.weibo.planetvideo.browser.actions.BrowserHost;
import com.weibo.planetvideo.browser.actions.JsBridgeListener;
import com.weibo.planetvideo.browser.actions.WebViewEventListener;
import com.weibo.planetvideo.browser.util.WebViewUtils;
import com.weibo.planetvideo.browser.view.WeiboWebView;
import com.weibo.planetvideo.browser.webviewclient.CustomWebChromeClient;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.AccountManager2;
import com.weibo.planetvideo.framework.account.model.CookieData;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.DebugHostConfig;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.jsbridge.JsBridgeManager;
import com.weibo.planetvideo.jsbridge.WebJsInterface;
import com.weibo.planetvideo.jsbridge.listener.BrowserEventListener;
import com.weibo.planetvideo.jsbridge.localresource.LocalResourceManager;
import com.weibo.planetvideo.jsbridge.webutil.SslWarningDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the BrowserHost handed to both JsBridgeManager and the web view client.
 */
public class BrowserManager implements BrowserHost {
    /**
     * Receives the chrome client's full-screen custom views; it is read once, during init.
     */
    private FrameLayout container;
    /**
     * Gets page, error, SSL, download and URL-override callbacks; it is never null-checked, so it
     * must be set before any page loads.
     */
    private WebViewEventListener eventListener;
    private JsBridgeListener jsListener;

    /**
     * Holds per-page values. It is cleared in onPageStarted, so nothing stored here survives a
     * navigation.
     */
    private BrowserDataStore sessionStore = new BrowserDataStore();
    /**
     * Named handlers that receive every dispatch; registering a name again replaces the earlier
     * handler.
     */
    private Map<String, BrowserEventListener> jsHandlers = new HashMap<String, BrowserEventListener>();

    private WebViewClient webViewClient;
    private WeiboWebView webView;
    private StatisticsActivity activity;
    private CustomWebChromeClient chromeClient;
    private JsBridgeManager jsBridge;

    private LoginReceiver loginReceiver;

    private AccountManager2.AccountListener accountListener;
    private AccountManager2 accountManager;
    private SslWarningDialog sslErrorHelper;

    /**
     * Only stores references; the web view is not touched until init().
     */
    public BrowserManager(StatisticsActivity activity, WeiboWebView viewManager) {
        this.activity = activity;
        this.webView = viewManager;
        this.sslErrorHelper = new SslWarningDialog();
    }

    public void init() {
        WebViewUtils.enableWebDebugging();
        // The bridge must exist before setupWebView, because configureSettings passes jsBridge
        // into WebJsInterface.
        jsBridge = new JsBridgeManager(this);
        setupWebView();
        // Adds the account listener once and refreshes the account state.
        bindAccount();
        registerLoginReceiver();

        // Attaches last, after clients and settings are in place.
        jsBridge.attach(activity, webView);
    }

    public void onResume() {

        if (webView != null) {
            // Called by name through WebViewUtils rather than directly.
            WebViewUtils.invokeNoArgMethod(webView, "onResume");
            webView.resumeTimers();
        }
        WebViewUtils.invokeStaticMethod(WebView.class, "enablePlatformNotifications");

        // accountListener is already set here, so this only refreshes accounts and does not add a
        // second listener.
        bindAccount();
    }

    public void onPause() {
        if (webView != null) {
            WebViewUtils.invokeNoArgMethod(webView, "onPause");
        }
        WebViewUtils.invokeStaticMethod(WebView.class, "disablePlatformNotifications");
        // chromeClient is created in init, so calling onPause before init would throw.
        this.chromeClient.onHideCustomView();
    }

    /**
     * Teardown order: cancel the file chooser, drop the account listener, unregister the receiver,
     * detach and release the bridge, and destroy the view last, so the bridge detaches from a view
     * that is still alive.
     */
    public void onDestroy() {
        if (chromeClient != null) {
            chromeClient.cancelFileChooser();
        }

        if (accountManager != null) {
            accountManager.removeListener(accountListener);
        }

        unregisterLoginReceiver();
        this.jsBridge.detach(activity, webView);
        this.jsBridge.release();

        destroyWebView(webView);
    }

    /**
     * The chrome client sees the result first, then every named handler gets it through
     * dispatchActivityResult.
     */
    public void forwardActivityResult(int requestCode, int resultCode, Intent intent) {
        chromeClient.onActivityResult(requestCode, resultCode, intent);
        this.dispatchActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Tries loadUrl(String, Map) by reflection so the request carries an X-User-Agent header with
     * the device tag. On any exception it logs and loads the URL without that header.
     */
    public void loadUrl(Context context, String url) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-User-Agent", DeviceUtils.getDeviceTag(context));
        try {
            ReflectionUtils refUtil = new ReflectionUtils();
            refUtil.invokeMethod(webView, "loadUrl",  new Class<?>[] { String.class, java.util.Map.class }, new Object[] { url, headers });
        } catch (Exception e) {
            LogUtils.logException(e);
            webView.loadUrl(url);
        }
    }

    /**
     * The instance is fetched on every call. The accountListener null check keeps registration to
     * one listener, and refresh runs every time.
     */
    private void bindAccount() {
        accountManager = AccountManager2.getInstance(activity);
        if (accountListener == null) {
            accountListener = new AccountListener();
            accountManager.addListener(accountListener);
        }
        accountManager.refresh();
    }

    /**
     * Maps account callbacks to event codes: login sends 2 and then pushes the active user into
     * accountManager, while logout and account change both send 3.
     */
    private class AccountListener implements AccountManager2.AccountListener {
        @Override
        public void onLogin(CookieData cookieData) {
            dispatchEvent(2);
            User user = AppCore.getInstance().getService(AccountManager.class).getActiveUser();
            accountManager.updateUser(user);
        }

        @Override
        public void onLogout() {
            dispatchEvent(3);
        }

        @Override
        public void onAccountChanged() {
            dispatchEvent(3);
        }

    }

    /**
     * Listens for the two actions that BrowserAccountReceiver sends.
     */
    private void registerLoginReceiver() {
        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sina.weibo.browser.LOGIN_DONE");
        intentFilter.addAction("com.sina.weibo.browser.LOGIN_CANCELLED");

        // On Android 13 and later the receiver must state its export flag; RECEIVER_NOT_EXPORTED
        // limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(loginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(loginReceiver, intentFilter);
        }
    }

    private void unregisterLoginReceiver() {
        // Guards against onDestroy running before registerLoginReceiver.
        if (loginReceiver != null) {
            activity.unregisterReceiver(loginReceiver);
        }
    }

    /**
     * LOGIN_DONE sends event 0 and LOGIN_CANCELLED sends event 1; together with AccountListener,
     * handlers see codes 0 to 3.
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.sina.weibo.browser.LOGIN_DONE".equals(action)) {
                dispatchEvent(0);
            } else if ("com.sina.weibo.browser.LOGIN_CANCELLED".equals(action)) {
                dispatchEvent(1);
            }
        }
    }

    private void setupWebView() {
        // Clients are installed before settings are applied.
        setupClients();
        configureSettings();
    }

    private void setupClients() {
        chromeClient = new CustomWebChromeClient(activity);
        // eventListener and container are passed by value here, so setDelegate or setContainer
        // after init never reach the chrome client.
        chromeClient.setListener(eventListener);
        chromeClient.setCustomViewContainer(container);

        webViewClient = new ManagedWebViewClient(this);

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);

        DownloadHandler download = new DownloadHandler();
        webView.setDownloadListener(download);
    }

    /**
     * Forwards every download start to eventListener unchanged.
     */
    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            eventListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    }

    private void configureSettings() {
        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        webView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocusFromTouch();
        // JavaScript is required for the bridge script and the injected interface.
        webView.getSettings().setJavaScriptEnabled(true);

        // Remote web-contents debugging is turned on only on KitKat or later and only when the app
        // is debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WeiboWebView.setWebContentsDebuggingEnabled(true);
        }

        // The bridge interface is exposed to pages as WeiboJSBridgeDataTransfer only on API levels
        // above JELLY_BEAN_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new WebJsInterface(activity, jsBridge, webView), "WeiboJSBridgeDataTransfer");
        }
        // These setters are called by name through WebViewUtils rather than directly on
        // WebSettings.
        WebViewUtils.invokeBooleanMethod(webView.getSettings(), "setPluginsEnabled", true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webView.getSettings().setUseWideViewPort(true);
        // Autoplay without a user gesture depends on Wi-Fi as it stands at setup time; later
        // network changes do not re-check it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && NetUtils.isWifiConnected(getBaseActivity().getApplicationContext())) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        }

        // Appends " Planet (<device tag>)" to the default agent; for example, default "A" becomes
        // "A Planet (tag)".
        String ua = webView.getSettings().getUserAgentString() + " Planet (" + DeviceUtils.getDeviceTag(AppHelper.getAppContext()) + ")";


        String debug = getDebugUserAgent();
        // A non-empty debug value replaces the whole string; for example, with debug "D" the agent
        // becomes "D". The equality check only skips an assignment that would change nothing.
        if (!TextUtils.isEmpty(debug)) {
            if (!TextUtils.equals(ua, debug)) {
                ua = debug;
            }
        }
        webView.getSettings().setUserAgentString(ua);

        WebViewUtils.invokeBooleanMethod(webView.getSettings(), "setLoadWithOverviewMode", true);
        WebViewUtils.invokeBooleanMethod(webView.getSettings(), "setDisplayZoomControls", false);

        // A single files-dir path serves as the database, geolocation and app cache location.
        final String LOCAL_STORAGE_PATH = activity.getFilesDir().getAbsolutePath();
        WebViewUtils.invokeBooleanMethod(webView.getSettings(), "setDatabaseEnabled", true);
        WebViewUtils.invokeMethod(webView.getSettings(), "setDatabasePath", new Class<?>[]{String.class}, new Object[]{LOCAL_STORAGE_PATH});
        WebViewUtils.invokeBooleanMethod(webView.getSettings(), "setDomStorageEnabled", true);

        // geolocation
        WebViewUtils.invokeBooleanMethod(webView.getSettings(), "setGeolocationEnabled", true);
        WebViewUtils.invokeMethod(webView.getSettings(), "setGeolocationDatabasePath", new Class<?>[]{String.class}, new Object[]{LOCAL_STORAGE_PATH});

        // app cache
        WebViewUtils.invokeBooleanMethod(webView.getSettings(), "setAppCacheEnabled", true);
        WebViewUtils.invokeMethod(webView.getSettings(), "setAppCachePath", new Class<?>[]{String.class}, new Object[]{LOCAL_STORAGE_PATH});
        webView.getSettings().setCacheMode(-1);
        // 8 * 1024 * 1024 = 8,388,608 bytes, passed to a long parameter.
        WebViewUtils.invokeMethod(webView.getSettings(), "setAppCacheMaxSize", new Class<?>[]{long.class}, new Object[]{8 * 1024 * 1024});

        // Removes these three named JavaScript interfaces from the view.
        WebViewUtils.removeJsInterface(webView, "searchBoxJavaBridge_");
        WebViewUtils.removeJsInterface(webView, "accessibility");
        WebViewUtils.removeJsInterface(webView, "accessibilityTraversal");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            // Third-party cookies are accepted only on Lollipop or later.
            cookieManager.setAcceptThirdPartyCookies(webView, true);

            // mixed content compatibility mode
            webView.getSettings().setMixedContentMode(2);
        }
    }

    /**
     * Reads config 1 as a DebugHostConfig. The default is null, so an unset key returns null and
     * configureSettings keeps the agent it built.
     */
    private String getDebugUserAgent() {
        DebugHostConfig debugHostConfig = (DebugHostConfig) AppCore.getInstance()
                .getService(ConfigRegistry.class).getConfig(1);
        //传入null 可以表明不获取默认值
        String customUA = debugHostConfig.getString(
                "project_ua_debug_value", null);
        return customUA;
    }

    /**
     * Does nothing for null. Otherwise it detaches the view from its parent, clears its children
     * and download listener, and only then destroys it.
     */
    private void destroyWebView(WebView view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            view.removeAllViews();
            view.setDownloadListener(null);
            view.destroy();
        }
    }

    private class ManagedWebViewClient extends BrowserWebViewClient {
        public ManagedWebViewClient(BrowserHost host) {
            super(host);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            LogUtils.log("BrowserManager", "shouldInterceptRequest " + url);
            WebResourceResponse response = LocalResourceManager.getInstance().buildResponse(url);
            return response != null ? response : super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (eventListener.shouldOverrideUrl(view, url)) return true;

            if (JsBridgeManager.isInvokeUri(url)) {
                // An invoke URL only tells the bridge to flush its queued messages.
                jsBridge.flushMessageQueue(view);
                return true;
            } else if (JsBridgeManager.isTransferUri(url)) {
                Uri uri = Uri.parse(url);
                jsBridge.dispatchUri(activity, view, uri);
                return true;
            } else if (JsBridgeManager.isInitUri(url)) {
                // While the activity is finishing, the script is not loaded, but the URL is still
                // consumed.
                if (!activity.isFinishing()) {
                    jsBridge.loadScript(activity.getApplicationContext(), new ScriptCallback(activity.getApplicationContext(), view));
                }
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.log("BrowserManager", "onPageStarted " + url);
            sessionStore.clear();
            eventListener.onPageStarted(view, url, favicon);
            jsBridge.stopAllActions();
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // delegate event
            eventListener.onPageFinished(view, url);

            if (!activity.isFinishing()) {
                jsBridge.loadScript(activity.getApplicationContext(), new ScriptCallback(activity.getApplicationContext(), view));
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            eventListener.onReceivedError(view, errorCode, description, failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LogUtils.log("BrowserManager", "onReceivedSslError " + error.getUrl());
            super.onReceivedSslError(view, handler, error);
            ConfigRegistry config = AppCore.getInstance().getService(ConfigRegistry.class);
            eventListener.onReceivedSslError(view, handler, error);
            sslErrorHelper.handleSslError(view, handler, error, activity);
        }

    }

    /**
     * Holds the application context and the view the script was requested for.
     */
    private class ScriptCallback implements JsBridgeManager.ScriptLoadListener {

        private WebView webView;
        private Context context;

        public ScriptCallback(Context context, WebView view) {
            this.context = context;
            this.webView = view;
        }

        @Override
        public void onScriptReady(String function) {
            if (webView != null) {
                // Builds a call such as function "init" giving init({"initTextPercent":100}),
                // which is evaluated with no result callback.
                String script = function + "(" + buildInitParams(context) + ")";
                WebViewUtils.evaluateJs(webView, script, null);
            }
        }
    }

    /**
     * Always yields the single-key object {"initTextPercent":100}.
     */
    private String buildInitParams(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("initTextPercent", 100);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    @Override
    public StatisticsActivity getBaseActivity() {
        return activity;
    }

    @Override
    public JsBridgeListener getJsListener() {
        // Read on each call, so setNavigator can be called at any time.
        return jsListener;
    }

    public BrowserDataStore getDataStore() {
        return sessionStore;
    }

    @Override
    public void addEventListener(String name, BrowserEventListener handler) {
        // A second handler with the same name replaces the first.
        jsHandlers.put(name, handler);
    }

    @Override
    public void removeEventListener(String name) {
        jsHandlers.remove(name);
    }

    /**
     * Sends the event with no data bundle.
     */
    public void dispatchEvent(int event) {
        dispatchEvent(event, null);
    }

    public void dispatchEvent(int event, Bundle data) {
        // The loop runs over a copy of the keys, so a handler that adds or removes handlers causes
        // no ConcurrentModificationException. A handler removed mid-loop returns null and is
        // skipped.
        Set<String> keys = jsHandlers.keySet();
        List<String> keyList = new ArrayList<String>(keys);
        for (String key : keyList) {
            BrowserEventListener handler = jsHandlers.get(key);
            if (handler != null) {
                handler.onEvent(event, data);
            }
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Uses the same key-snapshot pattern as dispatchEvent.
        Set<String> keys = jsHandlers.keySet();
        List<String> keyList = new ArrayList<String>(keys);
        for (String key : keyList) {
            BrowserEventListener handler = jsHandlers.get(key);
            if (handler != null) {
                handler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void dispatchStateChanged(int state) {
        // Uses the same key-snapshot pattern as dispatchEvent.
        Set<String> keys = jsHandlers.keySet();
        List<String> keyList = new ArrayList<String>(keys);
        for (String key : keyList) {
            BrowserEventListener handler = jsHandlers.get(key);
            if (handler != null) {
                handler.onStateChanged(state);
            }
        }
    }

    /**
     * Current epoch milliseconds as a decimal string.
     */
    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Returns null until a value is stored in the current page session. Storing a value that is
     * not a String causes a ClassCastException here.
     */
    public String getJsBridgeTitle() {
        return (String) sessionStore.get("s_k_jsbridge_title");
    }

    /**
     * Must be called before init to take effect.
     */
    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    public void setNavigator(JsBridgeListener listener) {
        jsListener = listener;
    }

    /**
     * Must be called before init and before any page loads.
     */
    public void setDelegate(WebViewEventListener listener) {
        eventListener = listener;
    }
}
