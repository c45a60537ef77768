/*
 * Loads the full profile through the account manager off the main thread. Back on the main thread
 * it stores the profile in the manager and then calls the callback. Failures and null results end
 * quietly, so the callback fires only when a profile arrives.
 */
package com.weibo.planetvideo.framework.account.login;

import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.utils.LogUtils;

/**
 * Fetches the active user's full profile (params[0]: reload) and hands it to the account manager
 * and the callback.
 */
public class UserInfoFetchTask extends ExtendedAsyncTask<Boolean, Void, UserInfo> {
    private final AppProvider appContext;
    private final AccountManager.FullUserInfoCallback callback;

    public UserInfoFetchTask(AppProvider appContext, AccountManager.FullUserInfoCallback callback) {
        this.appContext = appContext;
        this.callback = callback;
    }

    @Override
    protected UserInfo doInBackground(Boolean... params) {
        // Missing params, an empty array or a null first element all mean no reload.
        boolean reload = params != null && params.length > 0 && Boolean.TRUE.equals(params[0]);
        try {
            return appContext.getAppService(AccountManager.class).fetchFullUserInfo(reload);
        } catch (Throwable e) {
            LogUtils.logException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        // Stored before the callback runs, so a callback that reads the manager sees the new
        // profile.
        appContext.getAppService(AccountManager.class).setFullUserInfo(userInfo);
        if (callback != null) {
            callback.onGetFullUserInfo(userInfo);
        }
    }
}
