package com.weibo.planetvideo.framework.account;

import com.weibo.planetvideo.framework.base.AppCore;

/**
 * Whether a real (non-guest) user is logged in.
 */
public class AccountStatus {

    public static boolean isLoggedIn() {
        return AppCore.getInstance().getService(AccountManager.class).getLoginState() == 2;
    }
}
