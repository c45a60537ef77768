/*
 * Request intercept that fires only when the account service reports login state 0 and the request
 * asks for user validation; it then has the account manager check the visitor account.
 */
package com.weibo.planetvideo.api;

import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.impl.IRequestIntercept;

public class LoginCheckIntercept implements IRequestIntercept {
    @Override
    public boolean intercept(IRequestParam param) {
        return AppCore.getInstance().getService(AccountManager.class).getLoginState() == 0 && param.isCheckUserValid();
    }

    @Override
    public boolean init(IRequestParam param) {
        return false;
    }

    @Override
    public void doAction(IRequestParam param) {
        AppCore.getInstance().getService(AccountManager.class).checkVisitorAccount();
    }
}
