/*
 * Sends a GET for one user's profile and parses the reply in the same call, returning a UserInfo
 * or throwing one of the declared exceptions.
 */
package com.weibo.planetvideo.framework.account.login;

import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.exception.APIException;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.common.network.target.MTarget;

import org.json.JSONException;

import java.io.IOException;

/**
 * Fetches a user's full profile from the account server.
 */
public class UserInfoLoader {

    /**
     * user must not be null, since its uid is read for the only query value. Request and parse
     * errors reach the caller as the declared exceptions.
     */
    public static UserInfo fetchUserInfo(AppProvider appContext, User user) throws APIException, IOException, JSONException {
        IRequestParam param = new RequestParam.Builder(new DefaultStatisticsContext(appContext))
                .setShortUrl("api/account/get_user")
                .addGetParam("uid", user.getUid())
                .setRequestType(IRequestParam.RequestType.GET)
                .build();
        // The body is the API envelope (errno, errmsg, result) that MTarget reads.
        return new MTarget<UserInfo>() {
            @Override
            public void onRequestSuccess(UserInfo response) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        }.transResponse(appContext.getAppService(IRequestService.class).get(param));
    }
}
