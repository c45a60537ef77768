/*
 * Wraps one Bundle, set at construction and returned unchanged by getBundle.
 */
package com.weibo.planetvideo.friends;

import android.os.Bundle;

public class BundleHolder {

    private Bundle bundle;
    public BundleHolder(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

}
