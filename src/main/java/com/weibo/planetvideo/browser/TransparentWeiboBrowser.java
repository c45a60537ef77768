/*
 * Same browser activity, but fl_root holds a TransparentBrowserFragment, which must be a
 * BrowserFragment3 for the cast to succeed.
 */
package com.weibo.planetvideo.browser;

import androidx.fragment.app.Fragment;

public class TransparentWeiboBrowser extends WeiboBrowser {

    @Override
    protected void addBrowserFragment() {
        fragment = (BrowserFragment3) Fragment.instantiate(this,
                TransparentBrowserFragment.class.getName(), null);
                getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_root,fragment).commit();
    }
}
