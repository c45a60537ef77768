/*
 * Forwards the app's switch-user broadcasts as browser login broadcasts. A finished switch becomes
 * LOGIN_DONE and a cancelled one becomes LOGIN_CANCELLED, each sent through
 * AppHelper.sendPackageBroadcast. Every other action is ignored.
 */
package com.weibo.planetvideo.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weibo.planetvideo.framework.utils.AppHelper;

public class BrowserAccountReceiver extends BroadcastReceiver {
    public static String switchUserDoneAction     = "sina.weibo.lightning.action.SWITCHUSERDONE";
    public static String switchUserCancelledAction     = "sina.weibo.lightning.action.SWITCHUSERCANCELLED";
    public static String noUserAction     = "sina.weibo.lightning.action.NOUSER";
    public static String userChangeAction     = "sina.weibo.lightning.action.USERCHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The constant is on the left of equals, so an intent with a null action falls through
        // both branches without throwing.
        if(switchUserDoneAction.equals(action)){
            //广播通知weibosdk登陆成功
            Intent broadcastIntent = new Intent();
            // This action string must match the filter in BrowserManager.registerLoginReceiver,
            // which turns it into dispatchEvent(0).
            broadcastIntent.setAction("com.sina.weibo.browser.LOGIN_DONE");
            AppHelper.sendPackageBroadcast(context,broadcastIntent);
        }else if(switchUserCancelledAction.equals(action)){
            //广播通知weibosdk登陆取消
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.sina.weibo.browser.LOGIN_CANCELLED");
            AppHelper.sendPackageBroadcast(context,broadcastIntent);
        }
    }
}
