/*
 * Performs a guest login whenever this intercept acts on a request. The account service logs in
 * with guest parameters, the resulting user params are set on the request, and registry config 2
 * is refreshed. Any failure is reported and then rethrown wrapped in InterceptExpection.
 */
package com.weibo.planetvideo.api;

import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.login.GuestLoginHelper;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.exception.InterceptExpection;
import com.weibo.planetvideo.framework.common.network.impl.IRequestIntercept;
import com.weibo.planetvideo.framework.utils.LogUtils;

public class GuestLoginIntercept implements IRequestIntercept {
    private String message;

    public GuestLoginIntercept() {
        this("游客模式不可评论，请登录");
    }

    public GuestLoginIntercept(String message) {
        this.message = message;
    }

    @Override
    public boolean init(IRequestParam param) {
        return false;
    }

    @Override
    public boolean intercept(IRequestParam param) {
        // Returns true for any request, unlike LoginCheckIntercept, which tests the login state.
        return true;
    }

    @Override
    public void doAction(IRequestParam param) throws InterceptExpection {
        final AccountManager manager = AppCore.getInstance().getService(AccountManager.class);
        try {
            // If login throws, setupUserParams and the config refresh below are skipped and the
            // catch block runs.
            param.setupUserParams(manager.login(GuestLoginHelper.buildGuestLoginParam(new DefaultStatisticsContext(BaseApp.getAppContext()))));
            LogUtils.info("guest_login","GuestRequestIntercept()");
            AppCore.getInstance().getService(ConfigRegistry.class).getConfig(2).refresh();
        } catch (Throwable e) {
            // Catching Throwable means errors, not only exceptions, are reported and wrapped too.
            GuestLoginHelper.reportLoginError(e,"fromSplash");
            throw new InterceptExpection(e);
        }
    }
}
