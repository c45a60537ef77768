package com.weibo.planetvideo.framework.account.login;

import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.exception.APIException;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;

import org.json.JSONException;

import java.io.IOException;

/**
 * Fetches a user's full profile from the account server.
 */
public class UserInfoLoader {

    public static UserInfo fetchUserInfo(AppProvider appContext, User user) throws APIException, IOException, JSONException {
        IRequestParam param = new RequestParam.Builder(new DefaultStatisticsContext(appContext))
                .setShortUrl("api/account/get_user")
                .addGetParam("uid", user.getUid())
                .setRequestType(IRequestParam.RequestType.GET)
                .build();
        return appContext.getAppService(IRequestService.class).request(param, UserInfo.class);
    }
}
