/*
 * Builds the POST request for guest login and logs a guest-login failure together with the place
 * it came from.
 */
package com.weibo.planetvideo.framework.account.login;

import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.utils.LogUtils;

/**
 * The guest (tourist) login request and its error report.
 */
public class GuestLoginHelper {
    private static final String TAG = "guest_login";

    public static IRequestParam buildGuestLoginParam(StatisticsContext context) {
        // disableCheckUserValid lets this request go out without a valid logged-in user, which is
        // the state in which guest login runs.
        return new RequestParam.Builder(context, false)
                .setShortUrl("api/account/tourist_login")
                .setRequestType(IRequestParam.RequestType.POST)
                .disableCheckUserValid()
                .build();
    }

    public static void reportLoginError(Throwable e, String from) {
        LogUtils.error(TAG, "guest login failed " + from + ": " + e);
    }
}
