/*
 * Builds its engine view in init, from WebkitFactory and the core version that SdkCore reports,
 * and adds it as a full-size child. The remaining methods forward through the IWebView field. Each
 * instance also owns a ServiceContainerImpl, returned as its client manager. Background color,
 * scroll-bar style and layer type are applied to both this frame and the engine view. From API 23
 * on, scroll changes of the engine view are reported through this view's own onScrollChanged.
 */
package com.sina.wbs.webkit;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sina.wbs.SdkCore;
import com.sina.wbs.api.ServiceRegistry;
import com.sina.wbs.api.WebViewHost;
import com.sina.wbs.impl.ServiceContainerImpl;
import com.sina.wbs.webkit.ifs.IWebView;
import com.sina.wbs.webkit.staticfunction.YttriumStatic;

/**
 * The web view that apps hold. It hosts the engine's view (chosen by the SDK's core type) as its
 * only child and hands every call on to it.
 */
public class WebView extends FrameLayout implements WebViewHost {

    public interface VisualStateCallback {
        void onComplete(long requestId);
    }

    public interface FindListener {
        void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
    }

    /**
     * Created once per view and returned from getClientManager; it is never replaced.
     */
    private final ServiceRegistry clientManager = new ServiceContainerImpl();
    /**
     * Set in init by both constructors. Every forwarding method uses it without a null check, so
     * it must be set before any of them runs.
     */
    private IWebView webView;

    public WebView(Context context) {
        super(context);
        init();
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The engine is chosen once, at construction. A core version that changes later does not
        // affect views already built.
        webView = WebkitFactory.getInstance().getWebView(this, SdkCore.getInstance().getCoreVersion());
        // MATCH_PARENT on both axes makes the engine view fill this frame.
        addView(webView.getCoreView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // OnScrollChangeListener exists only from API 23 (M). On older releases, scroll changes of
        // the engine view are not passed on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The engine's view scrolls the page; this view reports it as its own scroll.
            webView.getCoreView().setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Calls this FrameLayout's own onScrollChanged, so a subclass that overrides
                    // it sees the page's scroll positions.
                    onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
                }
            });
        }
    }

    @Override
    public WebView getWBSWebView() {
        return this;
    }

    @Override
    public Context getWebViewContext() {
        return getContext();
    }

    @Override
    public ServiceRegistry getClientManager() {
        return clientManager;
    }

    /**
     * Goes to the static functions of the engine in use.
     */
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        // Works on the static functions of the engine, not on one view, so it needs no instance.
        YttriumStatic.getInstance().getWebViewStatic().setWebContentsDebuggingEnabled(enabled);
    }

    public int getCoreType() {
        return webView.getCoreType();
    }

    public View getCoreView() {
        return webView.getCoreView();
    }

    /**
     * Returns whatever settings object the engine view hands out.
     */
    public WebSettings getSettings() {
        return webView.getSettingsInner();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadUrl(String url, java.util.Map<String, String> additionalHttpHeaders) {
        webView.loadUrl(url, additionalHttpHeaders);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }

    public void reload() {
        webView.reload();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getOriginalUrl() {
        return webView.getOriginalUrl();
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void resumeTimers() {
        webView.resumeTimers();
    }

    public void destroy() {
        webView.destroy();
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        webView.removeJavascriptInterface(name);
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    public void setDownloadListener(DownloadListener listener) {
        webView.setDownloadListener(listener);
    }

    @Override
    public void setBackgroundColor(int color) {
        // super comes first so the frame's own background matches; then the engine view gets the
        // same color.
        super.setBackgroundColor(color);
        webView.setBackgroundColor(color);
    }

    @Override
    public void setScrollBarStyle(int style) {
        super.setScrollBarStyle(style);
        webView.setScrollBarStyle(style);
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        // The layer type is set on this frame and on the engine child alike.
        super.setLayerType(layerType, paint);
        webView.setLayerType(layerType, paint);
    }

}
