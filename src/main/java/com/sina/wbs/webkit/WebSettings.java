/*
 * Every method forwards to the wrapped delegate, so an instance made with the public constructor
 * holds no state of its own. Engine subclasses instead override the methods directly. TextSize
 * pairs each size with a percentage; for example, LARGER is 150.
 */
package com.sina.wbs.webkit;

/**
 * Engine-neutral settings of one web view. An engine's settings extend this class; the instance
 * that views hand out passes every call on to the engine's settings.
 */
public class WebSettings {

    public enum LayoutAlgorithm {
        NORMAL, SINGLE_COLUMN, NARROW_COLUMNS, TEXT_AUTOSIZING
    }

    public enum TextSize {
        /**
         * value is the percentage relative to NORMAL: SMALLEST shows text at 50, half of NORMAL's
         * 100.
         */
        SMALLEST(50), SMALLER(75), NORMAL(100), LARGER(150), LARGEST(200);

        public final int value;

        TextSize(int size) {
            value = size;
        }
    }

    /**
     * Null for engine subclasses built with the protected constructor. Since the base bodies call
     * the delegate, such subclasses must override each method they use.
     */
    private final WebSettings delegate;

    protected WebSettings() {
        delegate = null;
    }

    /**
     * Wraps another settings object. Every call below goes to it, so delegate must not be null.
     */
    public WebSettings(WebSettings delegate) {
        this.delegate = delegate;
    }

    public void setJavaScriptEnabled(boolean flag) {
        delegate.setJavaScriptEnabled(flag);
    }

    public void setSupportZoom(boolean support) {
        delegate.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        delegate.setBuiltInZoomControls(enabled);
    }

    public void setAllowFileAccess(boolean allow) {
        delegate.setAllowFileAccess(allow);
    }

    public void setLayoutAlgorithm(LayoutAlgorithm l) {
        delegate.setLayoutAlgorithm(l);
    }

    public void setUseWideViewPort(boolean use) {
        delegate.setUseWideViewPort(use);
    }

    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        delegate.setMediaPlaybackRequiresUserGesture(require);
    }

    public void setTextSize(TextSize t) {
        delegate.setTextSize(t);
    }

    public String getUserAgentString() {
        return delegate.getUserAgentString();
    }

    public void setUserAgentString(String ua) {
        delegate.setUserAgentString(ua);
    }

    public void setCacheMode(int mode) {
        delegate.setCacheMode(mode);
    }

    public void setMixedContentMode(int mode) {
        delegate.setMixedContentMode(mode);
    }
}
