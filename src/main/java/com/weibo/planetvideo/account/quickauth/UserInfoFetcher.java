/*
 * Fetches a user's profile from users/show.json with an OAuth2 access token and a uid, then builds
 * a User from it. The profile image URL is reported through an AvatarCallback. On a successful
 * response fetchUser returns the User; otherwise it returns null and hands the callback null.
 */
package com.weibo.planetvideo.account.quickauth;

import com.weibo.planetvideo.account.util.AccountApi;
import android.content.Context;

import com.weibo.planetvideo.account.quickauth.callback.AvatarCallback;
import com.weibo.planetvideo.account.quickauth.module.AvatarUserInfo;
import com.weibo.planetvideo.framework.account.model.JsonUserInfo;
import com.weibo.planetvideo.framework.account.model.OAuth2;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.utils.LogUtils;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 获取用户信息
 */
public class UserInfoFetcher {

    /**
     * 通过access_token和uid，获取user
     *
     * @param context  上下文
     * @param oauth2   auth2数据
     * @param uid      uid
     * @param callback 头像信息回调
     * @return 获取用户信息
     */
    public static User fetchUser(Context context, OAuth2 oauth2, String uid, AvatarCallback callback) {
        RequestParam.Builder requestBuilder = new RequestParam.Builder(new DefaultStatisticsContext(BaseApp.getAppContext()), false);
        IRequestService requestService = AppCore.getInstance().getService(IRequestService.class);
        // The host comes from AccountApi.host under the "weibo_api_host" key, with the public API
        // host passed as the fallback.
        requestBuilder.setShortUrl(AccountApi.host("weibo_api_host", "https://api.weibo.com") + "/2/users/show.json");
        // oauth2 must be non-null: it is read before the try block, so a null value throws to the
        // caller instead of ending in a null result.
        requestBuilder.addGetParam("access_token", oauth2.getAccess_token());
        requestBuilder.addGetParam("uid", uid);
        requestBuilder.setRequestType(IRequestParam.RequestType.GET);
        Response response;
        try {
            response = requestService.request(requestBuilder.build());
            if (response != null && response.isSuccessful()) {
                JSONObject json = new JSONObject(response.body().string());
                // 解析结果
                JsonUserInfo result = new JsonUserInfo(json);
                User user = new User();
                // The uid comes from the parsed response, not from the uid argument.
                user.setUid(result.getId());
                user.setOauth2(oauth2);
                user.setName(result.getName());
                user.setScreen_name(result.getScreenName());
                AvatarUserInfo avatarUserInfo = new AvatarUserInfo();
                avatarUserInfo.setAvatarUrl(result.getProfileImageUrl());
                avatarUserInfo.setUser(user);

                // On success the callback runs before the user is returned. If the callback
                // throws, the catch below logs the error and the callback is called again with
                // null.
                if (callback != null) {
                    callback.onResult(avatarUserInfo);
                }
                return user;
            }
            // A non-null but unsuccessful response is closed here before falling through to the
            // null result. Request and JSON parse errors are caught and logged instead.
            if (response != null) {
                response.close();
            }
        } catch (Throwable e) {
            LogUtils.logError("ZGP", "error:" + e.toString());
        }

        if (callback != null) {
            callback.onResult(null);
        }

        return null;
    }


}
