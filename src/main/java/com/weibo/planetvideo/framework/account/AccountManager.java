/*
 * Contract for the account service: it tracks the active user, reports the login state as 0, 1 or
 * 2, caches full profile info, switches and restores accounts, performs guest login and notifies a
 * single change listener.
 */
package com.weibo.planetvideo.framework.account;

import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.exception.APIException;
import com.weibo.planetvideo.framework.exception.ParseException;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public interface AccountManager {

    void initActiveUser();

    // 0 无登陆账号, 1 游客账号, 2 真实用户账号
    int getLoginState();

    UserInfo getFullUserInfo(FullUserInfoCallback callback);

    /**
     * With reload true the info is fetched remotely; otherwise the stored copy is tried first.
     * Network and parse failures surface as the declared exceptions.
     */
    UserInfo fetchFullUserInfo(boolean reload) throws APIException, IOException, JSONException;

    void setFullUserInfo(UserInfo userInfo);

    User getActiveUser();

    User getStoredUser();

    List<User> getAllUsers();

    /**
     * The implementation keeps one listener in a single field, so a later call replaces the
     * earlier one.
     */
    void setAccountListener(AccountChangeListener listener);

    // 切换当前激活账号
    void addActiveUser(User user);

    void refreshGsid();

    void checkVisitorAccount();

    void restoreActiveUser();

    User login(IRequestParam request) throws ParseException, JSONException;

    void deleteUser(User u);

    interface FullUserInfoCallback {
        void onGetFullUserInfo(UserInfo userInfo);
    }

}
