/*
 * Adapts the SDK settings type to the platform engine. Every override forwards to the platform
 * WebSettings given at construction, and only the layout algorithm and the text size are converted
 * on the way.
 */
package com.sina.wbs.webkit.android;

import com.sina.wbs.webkit.WebSettings;

/**
 * Settings of the platform web view.
 */
public class WebSettingsAndroid extends WebSettings {

    private final android.webkit.WebSettings settings;

    public WebSettingsAndroid(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    @Override
    public void setJavaScriptEnabled(boolean flag) {
        settings.setJavaScriptEnabled(flag);
    }

    @Override
    public void setSupportZoom(boolean support) {
        settings.setSupportZoom(support);
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        settings.setBuiltInZoomControls(enabled);
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        settings.setAllowFileAccess(allow);
    }

    @Override
    public void setLayoutAlgorithm(LayoutAlgorithm l) {
        // Maps the constant by name, so each SDK LayoutAlgorithm name must also exist in the
        // platform enum; for a name the platform lacks, valueOf throws IllegalArgumentException.
        settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(l.name()));
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        settings.setUseWideViewPort(use);
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        settings.setMediaPlaybackRequiresUserGesture(require);
    }

    @Override
    public void setTextSize(TextSize t) {
        // Applies the constant's value as the platform text zoom, which the platform reads as a
        // percentage.
        settings.setTextZoom(t.value);
    }

    @Override
    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    @Override
    public void setUserAgentString(String ua) {
        settings.setUserAgentString(ua);
    }

    @Override
    public void setCacheMode(int mode) {
        // The mode int is passed on unchanged, so callers must use the platform's own constants;
        // setMixedContentMode below works the same way.
        settings.setCacheMode(mode);
    }

    @Override
    public void setMixedContentMode(int mode) {
        settings.setMixedContentMode(mode);
    }
}
