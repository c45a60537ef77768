package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

import java.util.List;

/**
 * Hears the accounts the Weibo client reports for quick login.
 */
public interface WbUserInfoListener {
    void onUserInfoRetrieved(UserInfo userInfo);

    void onUserInfoListRetrieved(List<UserInfo> userInfoList);

    void onUserInfoRetrievedFailed(UiError error);
}
