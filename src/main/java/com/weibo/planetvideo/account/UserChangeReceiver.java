/*
 * Abstract receiver; subclasses supply onReceive. register subscribes it on an activity to the
 * USER_CHANGE action and unregister removes it, and both ignore a null activity.
 */
package com.weibo.planetvideo.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * 用户信息变更广播接收者
 */

public abstract class UserChangeReceiver extends BroadcastReceiver {

    public void register(Activity activity) {
        if (activity == null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.weibo.planetvideo.action.USER_CHANGE");
        activity.registerReceiver(this, filter);
    }

    public void unregister(Activity activity) {
        if (activity == null) {
            return;
        }
        // Calls must be paired with register on the same activity, since unregistering a receiver
        // that is not registered throws.
        activity.unregisterReceiver(this);
    }
}
