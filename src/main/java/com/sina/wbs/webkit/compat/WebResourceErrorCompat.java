/*
 * Exposes a platform load error to SDK code as its error code and description.
 */
package com.sina.wbs.webkit.compat;

import android.webkit.WebResourceError;

public class WebResourceErrorCompat {
    private final WebResourceError error;

    public WebResourceErrorCompat(WebResourceError error) {
        this.error = error;
    }

    public int getErrorCode() {
        return error.getErrorCode();
    }

    public CharSequence getDescription() {
        return error.getDescription();
    }
}
