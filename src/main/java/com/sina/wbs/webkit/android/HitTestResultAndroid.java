/*
 * Exposes a platform WebView.HitTestResult through IHitTestResult. Type and extra come straight
 * from the wrapped result, which must not be null.
 */
package com.sina.wbs.webkit.android;

import android.webkit.WebView;

import com.sina.wbs.webkit.ifs.IHitTestResult;

public class HitTestResultAndroid implements IHitTestResult {
    private final WebView.HitTestResult result;

    public HitTestResultAndroid(WebView.HitTestResult result) {
        this.result = result;
    }

    @Override
    public int getType() {
        return result.getType();
    }

    @Override
    public String getExtra() {
        return result.getExtra();
    }
}
