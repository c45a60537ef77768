/*
 * Declares what a browser core must supply so the SDK's WebView can delegate to it: page loading
 * and history, zoom and scrolling, find-in-page, JavaScript bridging and messaging, clearing of
 * cache, forms and credentials, and view plumbing such as listeners, layout and input. Methods
 * whose names end in Inner return types from the SDK's own packages, not android.webkit ones.
 * getCoreType, getCoreView and getWebViewAccess expose which core backs an instance and the view
 * it draws into. Many queries return nothing and answer through a callback or Message, so callers
 * must not expect the result to be ready when the call returns.
 */
package com.sina.wbs.webkit.ifs;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.sina.wbs.api.SdkMarker;
import com.sina.wbs.webkit.DownloadListener;
import com.sina.wbs.webkit.ValueCallback;
import com.sina.wbs.webkit.WebChromeClient;
import com.sina.wbs.webkit.WebMessage;
import com.sina.wbs.webkit.WebMessagePort;
import com.sina.wbs.webkit.WebSettings;
import com.sina.wbs.webkit.WebView;
import com.sina.wbs.webkit.WebViewClient;

import java.util.Map;

public interface IWebView {
    /**
     * Returns nothing; completion is reported through visualStateCallback, and requestId is chosen
     * by the caller and passed along with it.
     */
    void postVisualStateCallback(long requestId, WebView.VisualStateCallback visualStateCallback);

    void setOverScrollMode(int overScrollMode);

    int getContentHeight();

    int getProgress();

    boolean isPrivateBrowsingEnabled();

    void setOnLongClickListener(View.OnLongClickListener onLongClickListener);

    void setVerticalScrollBarEnabled(boolean verticalScrollbarOn);

    boolean isVerticalScrollBarEnabled();

    boolean isHorizontalScrollBarEnabled();

    void setHorizontalScrollBarEnabled(boolean horizontalScrollbarOn);

    boolean overlayHorizontalScrollbar();

    boolean overlayVerticalScrollbar();

    void setVerticalScrollbarOverlay(boolean overlay);

    float getScale();

    void setScrollBarStyle(int style);

    void evaluateJavaScript(String script, ValueCallback<String> resultCallback);

    /**
     * The answer goes back through the supplied Message, since the method has no return value.
     */
    void documentHasImages(Message response);

    /**
     * Has the same signature as evaluateJavaScript above, so an implementer must supply both
     * spellings; the script result reaches resultCallback asynchronously.
     */
    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    void findNext(boolean forward);

    /**
     * Returns the SDK's own WebMessagePort wrappers, which postWebMessage's WebMessage can carry.
     */
    WebMessagePort[] createWebMessageChannelInner();

    void setBackgroundColor(int color);

    void goBack();

    String getUrl();

    String getTitle();

    Bitmap getFavicon();

    SslCertificate getCertificate();

    /**
     * Asynchronous overload; the callback receives a String, while the one-argument saveWebArchive
     * below offers no callback.
     */
    void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback);

    void setInitialScale(int scaleInPercent);

    void invokeZoomPicker();

    /**
     * Returns the SDK-side IHitTestResult interface rather than a platform hit-test object.
     */
    IHitTestResult getHitTestResultInner();

    /**
     * Like requestImageRef, the result is delivered through the given Message, not returned.
     */
    void requestFocusNodeHref(Message hrefMsg);

    void requestImageRef(Message msg);

    String getOriginalUrl();

    void zoomBy(float zoomFactor);

    boolean zoomIn();

    boolean zoomOut();

    /**
     * The snapshot comes back as IWebBackForwardList, the same type saveStateInner and
     * restoreStateInner return.
     */
    IWebBackForwardList copyBackForwardListInner();

    boolean canGoBackOrForward(int steps);

    IWebBackForwardList saveStateInner(Bundle outState);

    void saveWebArchive(String basename);

    /**
     * Reads state from the Bundle that saveStateInner wrote into.
     */
    IWebBackForwardList restoreStateInner(Bundle inState);

    void loadUrl(String url);

    /**
     * Same as loadUrl(String) but also sends the given extra HTTP headers, keyed by header name.
     */
    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    void postUrl(String url, byte[] postData);

    void loadData(String data, String mimeType, String encoding);

    /**
     * historyUrl is passed separately from baseUrl, so the URL recorded in history can differ from
     * the one used to resolve relative links.
     */
    void loadDataWithBaseURL(String baseUrl, String data, String mimeType,
                             String encoding, String historyUrl);

    /**
     * Paired with resumeTimers; unlike onPause and onResume these take no per-view state.
     */
    void pauseTimers();

    void resumeTimers();

    void onPause();

    void onResume();

    void stopLoading();

    void reload();

    boolean canGoBack();

    void goBackOrForward(int steps);

    boolean canGoForward();

    void goForward();

    boolean pageUp(boolean top);

    boolean pageDown(boolean bottom);

    void clearCache(boolean includeDiskFiles);

    void clearFormData();

    void clearHistory();

    void clearSslPreferences();

    void findAllAsync(String find);

    void clearMatches();

    void flingScroll(int vx, int vy);

    void setHttpAuthUsernamePassword(String host, String realm,
                                     String username, String password);

    /**
     * Looks up credentials by the same host and realm pair that setHttpAuthUsernamePassword stores
     * them under.
     */
    String[] getHttpAuthUsernamePassword(String host, String realm);

    void destroy();

    void addJavascriptInterface(Object object, String name);

    /**
     * name must match the name given to addJavascriptInterface.
     */
    void removeJavascriptInterface(String name);

    void setNetworkAvailable(boolean networkUp);

    void setLayerType(int layerType, Paint paint);

    int getCoreType();

    /**
     * Returns the core's own View, which may differ from the SDK's WebView wrapper.
     */
    View getCoreView();

    /**
     * Takes no arguments, so the clients it applies must already be held by the implementation,
     * such as those passed to the setters below.
     */
    void applyExternalClients();

    SdkMarker getWebViewAccess();

    void postWebMessage(WebMessage message, Uri targetOrigin);

    InputConnection onCreateInputConnection(EditorInfo outAttrs);

    boolean dispatchKeyEvent(KeyEvent event);

    void setOnTouchListener(View.OnTouchListener listener);

    void setOnKeyListener(View.OnKeyListener onKeyListener);

    void setDownloadListener(DownloadListener downloadListener);

    void setWebChromeClient(WebChromeClient webChromeClient);

    void setWebViewClient(WebViewClient webViewClient);

    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    void setFindListener(WebView.FindListener findListener);

    /**
     * Returns the SDK's WebSettings type rather than the platform settings.
     */
    WebSettings getSettingsInner();
}
