/*
 * Checks AccountStatus at click time and calls onLoggedIn, which subclasses must implement, or
 * onNotLoggedIn, which does nothing unless overridden.
 */
package com.weibo.planetvideo.account.util;

import android.view.View;

import com.weibo.planetvideo.framework.account.AccountStatus;

public abstract class LoginAwareClickListener implements View.OnClickListener {
    public abstract void onLoggedIn(View v);

    @Override
    public void onClick(View v) {
        if (AccountStatus.isLoggedIn()) {
            onLoggedIn(v);
        } else {
            onNotLoggedIn(v);
        }
    }

    public void onNotLoggedIn(View v) {

    }
}
