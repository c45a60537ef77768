/*
 * Runs a guest login through the account manager in the background and returns the logged-in user,
 * or null after logging the failure.
 */
package com.weibo.planetvideo.framework.account.login;

import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.network.IRequestParam;

/**
 * Logs in as a guest in the background with the request it is given.
 */
public class VisitorCheckTask extends ExtendedAsyncTask<IRequestParam, Void, User> {

    @Override
    protected User doInBackground(IRequestParam... params) {
        try {
            // Only the first request in params is used.
            return AppCore.getInstance().getService(AccountManager.class).login(params[0]);
        } catch (Throwable e) {
            GuestLoginHelper.reportLoginError(e, "visitorCheck");
            return null;
        }
    }
}
