/*
 * Presents the platform's file chooser parameters as the SDK's FileChooserParams type. Each getter
 * forwards to the wrapped platform object, so SDK-level clients can handle a page's upload
 * request.
 */
package com.sina.wbs.webkit.compat;

import android.content.Intent;
import android.webkit.WebChromeClient;

public class FileChooserParamsCompat extends com.sina.wbs.webkit.WebChromeClient.FileChooserParams {
    private final WebChromeClient.FileChooserParams params;

    public FileChooserParamsCompat(WebChromeClient.FileChooserParams params) {
        this.params = params;
    }

    @Override
    public int getMode() {
        return params.getMode();
    }

    @Override
    public String[] getAcceptTypes() {
        return params.getAcceptTypes();
    }

    @Override
    public boolean isCaptureEnabled() {
        return params.isCaptureEnabled();
    }

    @Override
    public CharSequence getTitle() {
        return params.getTitle();
    }

    @Override
    public String getFilenameHint() {
        return params.getFilenameHint();
    }

    @Override
    public Intent createIntent() {
        // Returns the intent the platform builds for these parameters, unchanged.
        return params.createIntent();
    }
}
