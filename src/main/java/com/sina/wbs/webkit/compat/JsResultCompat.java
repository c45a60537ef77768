package com.sina.wbs.webkit.compat;

import android.webkit.JsResult;

/**
 * The answer to a page's alert, confirm or before-unload dialog.
 */
public class JsResultCompat {
    private final JsResult result;

    public JsResultCompat(JsResult result) {
        this.result = result;
    }

    public void cancel() {
        result.cancel();
    }

    public void confirm() {
        result.confirm();
    }
}
