/*
 * Lets SDK code read a page's permission request (its origin and resources) and then grant the
 * given resources or deny it. Each call is forwarded to the platform request.
 */
package com.sina.wbs.webkit.compat;

import android.net.Uri;
import android.webkit.PermissionRequest;

public class PermissionRequestCompat {
    private final PermissionRequest request;

    public PermissionRequestCompat(PermissionRequest request) {
        this.request = request;
    }

    public Uri getOrigin() {
        return request.getOrigin();
    }

    public String[] getResources() {
        return request.getResources();
    }

    public void grant(String[] resources) {
        request.grant(resources);
    }

    public void deny() {
        request.deny();
    }
}
