/*
 * Adds the prompt answer: confirm(String) returns the typed value, while cancel and plain confirm
 * come from JsResultCompat.
 */
package com.sina.wbs.webkit.compat;

import android.webkit.JsPromptResult;

public class JsPromptResultCompat extends JsResultCompat {
    private final JsPromptResult result;

    public JsPromptResultCompat(JsPromptResult result) {
        super(result);
        this.result = result;
    }

    public void confirm(String value) {
        result.confirm(value);
    }
}
