/*
 * Runs a two-step login in a background task with a progress dialog. doLogin builds GET and body
 * parameters from LoginParams plus device and guest details, then posts them to the account login
 * endpoint to get a User. If that user has a uid and either a gsid or an OAuth2 token, it posts
 * the gsid to api/account/login to fetch the profile. On success it stores the user and profile in
 * AccountManager and shared preferences and calls the worker-thread callback. Any Throwable is
 * kept in error, and onPostExecute chooses the UI-thread callback from it. The helpers for the
 * first request are public and static, so that request can also be sent without the task.
 */
package com.weibo.planetvideo.jsbridge.login;

import com.weibo.planetvideo.account.util.AccountApi;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sina.deviceidjnisdk.DeviceId;
import com.weibo.planetvideo.browser.R;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.async.BaseDialogTask;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.IResponse;
import com.weibo.planetvideo.framework.common.network.exception.APIException;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.common.storage.StorageManager;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.SharedPreferencesUtils;

import org.json.JSONObject;

public class LoginTask extends BaseDialogTask {

    /**
     * Success is reported twice: once on the worker thread right after the account is stored, and
     * once on the UI thread after the dialog closes. Errors arrive only on the UI thread.
     */
    public interface LoginCallback {
        void onLoginSuccessInUIThread(User user);

        void onLoginSuccessInWorkThread(User user);

        void handleLoginTaskError(Throwable error);
    }

    private LoginCallback callback;
    private LoginParams params;
    /**
     * Written by doLogin on the worker thread and read by handleLoginResult on the UI thread.
     */
    private Throwable error;

    /**
     * alt is sent as a GET parameter unchanged, while thirdregist is added only when thirdRegist
     * is true.
     */
    public static class LoginParams {
        public String alt;
        /**
         * 是否第三方注册
         */
        public boolean thirdRegist;
    }

    public LoginTask(StatisticsActivity activity, LoginCallback callback, LoginParams params) {
        super(activity);
        this.callback = callback;
        this.params = params;
    }

    private int getLoadingMessage() {
        return R.string.logining;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // When the activity is gone the loading dialog is skipped.
        if (!isActivityAlive()) {
            return;
        }
        showDialog(getLoadingMessage());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected User doInBackground(Object[] voids) {
        return doLogin((Void[]) voids);
    }

    protected User doLogin(Void... voids) {
        // Returns null without setting error, so handleLoginResult then calls neither callback.
        if (!isActivityAlive()) {
            return null;
        }
        User retUser = null;
        try {
            // Null params also return null silently; only failures inside the try are recorded in
            // error.
            if (params == null) {
                return null;
            }
            RequestParam.Builder builder = buildLoginParams(activity, params);
            // A null user from requestLogin skips the second step and ends with a null result and
            // no error, so no callback runs.
            retUser = requestLogin(builder);
            if (retUser != null) {
                // The second step needs a uid plus a decrypted gsid or an OAuth2 token; otherwise
                // the login fails with "no uid or gsid".
                if ((retUser.getDecryptGsid() != null || retUser.getOauth2() != null)
                        && retUser.getUid() != null) {
                    IRequestService service = AppCore.getInstance().getService(IRequestService.class);
                    User user = AccountUtils.getStoredUser();
                    // vgsid carries the gsid of the user already stored on the device, or an empty
                    // string when there is none.
                    String vGsid = "";
                    if (user != null) {
                        vGsid = user.getDecryptGsid();
                    }
                    // deleteParam clears gsid on this builder before the new user's gsid is added
                    // as a POST parameter, and interception is turned off for this request.
                    RequestParam param = new RequestParam.Builder(
                            new DefaultStatisticsContext(BaseApp.getAppContext()))
                            .setShortUrl("api/account/login")
                            .setNeedIntercept(false)
                            .deleteParam("gsid")
                            .addPostParam("vgsid", vGsid)
                            .addPostParam("gsid", retUser.getDecryptGsid())
                            .build();
                    IResponse response = service.post(param);
                    if (response.isSuccessful()) {
                        JSONObject result = new JSONObject(response.getString());
                        // A missing errno reads as 0, so only a present non-zero errno fails, and
                        // the whole response body becomes the exception message.
                        int errno = result.optInt("errno");
                        if (errno != 0) {
                            throw new APIException(result.toString());
                        }
                        String json = result.optString("result");
                        // optString returns an empty string for a missing result; Gson then yields
                        // null, and the next line throws, which the catch below records as the
                        // error.
                        UserInfo userInfo = new Gson().fromJson(json, UserInfo.class);
                        retUser.setInterestScheme(userInfo.getGoto_scheme());
                        AccountManager accountManager = AppCore.getInstance()
                                .getService(AccountManager.class);
                        // The account is added before the profile and preferences are written, so
                        // a later failure in this block still leaves the user added while the task
                        // reports an error.
                        accountManager.addActiveUser(retUser);
                        accountManager.setFullUserInfo(userInfo);
                        SharedPreferencesUtils.put(BaseApp.getApp(), "user_name", userInfo.getScreen_name());
                        // user_id is stored as a Long, so a uid that is not a decimal number
                        // throws here and fails the whole login.
                        SharedPreferencesUtils.put(BaseApp.getApp(), "user_id", Long.valueOf(userInfo.getUid()));
                        SharedPreferencesUtils.put(BaseApp.getApp(), "user_avatar", userInfo.getAvatar_large());
                        SharedPreferencesUtils.put(BaseApp.getApp(), "user_describe", userInfo.getDescription());
                        AccountUtils.reportAccountInfo(userInfo.getAction_log());
                        // markLoggedIn swallows its own failures, so a failed profile refresh does
                        // not stop the login.
                        markLoggedIn(accountManager);
                        callback.onLoginSuccessInWorkThread(retUser);
                    } else {
                        throw new APIException(response.getCode() + response.getMessage());
                    }
                } else {
                    throw new APIException("no uid or gsid");
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including runtime exceptions, becomes the task error, and the result
            // is forced to null.
            error = e;
            retUser = null;
        }
        return retUser;
    }

    /**
     * Dismisses the dialog even when the activity is gone, but runs callbacks only while it is
     * alive. doLogin nulls the user whenever it records an error, so at most one callback runs.
     * The error callback also requires non-null params.
     */
    protected void handleLoginResult(User user) {
        super.onPostExecute(user);
        dismissDialog();
        if (!isActivityAlive()) {
            return;
        }
        if (error != null && callback != null && params != null) {
            callback.handleLoginTaskError(error);
        }
        if (user != null && callback != null) {
            callback.onLoginSuccessInUIThread(user);
        }
    }

    private void markLoggedIn(AccountManager accountManager) {
        try {
            accountManager.fetchFullUserInfo(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        handleLoginResult((User) result);
    }

    /**
     * For example, alt "x" with thirdRegist false gives a builder with alt=x and the common device
     * parameters, but no thirdregist key.
     */
    public static RequestParam.Builder buildLoginParams(StatisticsContext statisticsContext, LoginParams params) {
        RequestParam.Builder param = new RequestParam.Builder(statisticsContext);
        param.addGetParam("alt", params.alt);
        if (params.thirdRegist) {
            param.addGetParam("thirdregist", params.thirdRegist);
        }
        addCommonParams(param, statisticsContext.getSourceContext());
        return param;
    }

    /**
     * Adds the device identifiers as GET parameters, plus guestid when the active user's type is
     * 1. The body gets fixed flags: getcookie, getuser and getoauth set to "1", and entity_type
     * set to "3".
     */
    public static void addCommonParams(RequestParam.Builder param, Context context) {
        String deviceId = DeviceId.getDeviceId(context);
        String imei = com.sina.deviceidjnisdk.a_2.a(context);

        param.addGetParam("device_id", deviceId);
        param.addGetParam("imei", imei);

        AccountManager accountManager = AppCore.getInstance().getService(AccountManager.class);
        if (accountManager != null) {
            User user = accountManager.getActiveUser();
            if (user != null && 1 == user.getUserType()) {
                param.addGetParam("guestid", user.getUid());
            }
        }

        param.addBodyParam("getcookie", "1".getBytes());
        param.addBodyParam("getuser", "1".getBytes());
        param.addBodyParam("getoauth", "1".getBytes());

        param.addBodyParam("device_name", com.sina.deviceidjnisdk.a_2.a().getBytes());
        param.addBodyParam("entity_type", "3".getBytes());
    }

    /**
     * 同步请求登录
     *
     * @param param 登陆参数
     * @throws APIException
     */
    public static User requestLogin(RequestParam.Builder param) throws APIException {
        if (param == null) {
            return null;
        }

        IRequestService requestService = AppCore.getInstance().getService(IRequestService.class);

        if (requestService == null) {
            return null;
        }

        User loginUser = null;

        try {
            param.addGetParam("gsid", "");
            param.addGetParam("s", "");

            // firstLogin=1 is sent until some login returns a user with a non-empty uid; the
            // preference reads true when it has never been written.
            if (isFirstLogin()) {
                param.addBodyParam("firstLogin", "1".getBytes());
            }

            loginUser = requestService.post(param.setShortUrl(AccountApi.host("social_host", "https://api.social.example") + "/2/account/login").build(), User.class);

            markFirstLoginDone(loginUser);
            LogUtils.debug("jdoe", "login user:" + (loginUser != null ? loginUser.getUid() : null));
        } catch (Throwable e) {

            // Every failure leaves as an APIException: API errors are rethrown unchanged, and
            // anything else is wrapped with its string form.
            if (e instanceof APIException) {
                throw (APIException) e;
            }
            throw new APIException(String.valueOf(e));
        }

        return loginUser;

    }

    private static boolean isFirstLogin() {
        StorageManager storageManager = AppCore.getInstance().getService(StorageManager.class);
        return storageManager.getPreferences("ACCOUNT_LOGIN").getBoolean("sp_key_is_first_login", true);
    }

    private static void markFirstLoginDone(User loginUser) {
        // A null user or an empty uid leaves the first-login flag set, so the next login still
        // sends firstLogin.
        if (loginUser == null || TextUtils.isEmpty(loginUser.getUid()) || TextUtils.isEmpty(loginUser.getUid())) {
            return;
        }
        // commit writes on the calling thread, which is the task's worker thread when this is
        // reached from doLogin.
        AppCore.getInstance().getService(StorageManager.class).getPreferences("ACCOUNT_LOGIN").edit().putBoolean("sp_key_is_first_login", false).commit();
    }
}
