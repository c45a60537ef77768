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
    public boolean getJavaScriptEnabled() {
        return settings.getJavaScriptEnabled();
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
    public void setDisplayZoomControls(boolean enabled) {
        settings.setDisplayZoomControls(enabled);
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        settings.setAllowFileAccess(allow);
    }

    @Override
    public void setLayoutAlgorithm(LayoutAlgorithm l) {
        settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(l.name()));
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        settings.setUseWideViewPort(use);
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        settings.setLoadWithOverviewMode(overview);
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean require) {
        settings.setMediaPlaybackRequiresUserGesture(require);
    }

    @Override
    public void setTextSize(TextSize t) {
        settings.setTextZoom(t.value);
    }

    @Override
    public void setTextZoom(int textZoom) {
        settings.setTextZoom(textZoom);
    }

    @Override
    public int getTextZoom() {
        return settings.getTextZoom();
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
        settings.setCacheMode(mode);
    }

    @Override
    public int getCacheMode() {
        return settings.getCacheMode();
    }

    @Override
    public void setMixedContentMode(int mode) {
        settings.setMixedContentMode(mode);
    }

    @Override
    public void setDomStorageEnabled(boolean flag) {
        settings.setDomStorageEnabled(flag);
    }

    @Override
    public void setDatabaseEnabled(boolean flag) {
        settings.setDatabaseEnabled(flag);
    }

    @Override
    public void setGeolocationEnabled(boolean flag) {
        settings.setGeolocationEnabled(flag);
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        settings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    @Override
    public void setDefaultTextEncodingName(String encoding) {
        settings.setDefaultTextEncodingName(encoding);
    }
}
