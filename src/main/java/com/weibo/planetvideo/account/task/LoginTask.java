/*
 * Performs one login on a background thread, chosen by LoginParams.loginType, then confirms the
 * resulting user with the app's own login endpoint before reporting to a callback. login builds
 * the request for the chosen type with one of the builders below, calls the matching AccountApi
 * method, copies the profile image URL into the user and passes it to postLogin. postLogin posts
 * the previous and new gsid to "api/account/login" and, on errno 0, makes the user active and
 * stores its profile in AccountManager and shared preferences. Any exception leaves the result
 * null and the error set, so deliverResult calls onLoginError instead of onLoggedIn.
 */
package com.weibo.planetvideo.account.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sina.deviceidjnisdk.DeviceId;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.util.AccountApi;
import com.weibo.planetvideo.account.models.SmsCodeResult;
import com.weibo.planetvideo.account.quickauth.UserInfoFetcher;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.async.BaseDialogTask;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.common.crypto.RsaEncryptor;
import com.weibo.planetvideo.framework.common.crypto.SecureStringProvider;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.IResponse;
import com.weibo.planetvideo.framework.common.network.exception.APIException;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.framework.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends BaseDialogTask {

    private LoginParams params;

    private LoginCallback callback;

    StatisticsContext context;

    /**
     * Set on the worker thread in login and read in deliverResult; a non-APIException is wrapped
     * in a new APIException, so the callback receives an APIException in every failure case, or
     * the generic "login failed" one when this stays null.
     */
    private Throwable error;

    /**
     * Only suppresses showing and dismissing the dialog; the background login still runs and the
     * callback is still called.
     */
    private boolean cancelled = false;

    public LoginTask(StatisticsActivity activity, StatisticsContext context, LoginCallback callback, LoginParams params) {
        super(activity);
        this.callback = callback;
        this.params = params;
        this.context = context;
    }

    public void markCancelled() {
        cancelled = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!cancelled) {
            showDialog(R.string.logining);
        }
    }

    @Override
    protected Object doInBackground(Object[] voids) {
        return login((Void[]) voids);
    }

    /**
     * A type with no case yields null, postLogin does nothing with null, and the callback then
     * gets the generic "login failed" error.
     */
    protected User login(Void... params) {
        User user = null;
        try {
            User loggedInUser;
            switch (this.params.loginType) {
                case 0:
                    // refresh the given user
                    RequestParam.Builder refreshUserLoginRequest = buildUserRefreshLogin(context,this.params);
                    loggedInUser = AccountApi.loginPlain(refreshUserLoginRequest);
                    break;
                case 3:
                    // register by phone
                    SmsCodeResult result = AccountApi.registerByPhone(buildRegisterRequest(context, this.params));
                    if (result != null) {
                        // The user is generated from the registration result, and its name is set
                        // to the phone number that was registered.
                        loggedInUser = result.generateUser();
                        loggedInUser.setName(this.params.phone);
                    } else {
                        loggedInUser = null;
                    }
                    break;
                case 5:
                    // phone and sms code
                    RequestParam.Builder loginWithCode = buildSmsLogin(context,this.params);
                    loggedInUser = AccountApi.login(loginWithCode);
                    // The chosen name is stored in params so postLogin can apply it as the display
                    // name: the given user name if set, otherwise the phone.
                    this.params.username = this.params.userName != null ? this.params.userName : this.params.phone;
                    break;
                case 7:
                    // username and password
                    RequestParam.Builder loginWithUsername = buildPasswordLogin(context,this.params);
                    loggedInUser = AccountApi.login(loginWithUsername);
                    break;
                case 8:
                    // sms verify code
                    RequestParam.Builder smsVerifyRequest = buildSmsVerifyLogin(context,this.params);
                    loggedInUser = AccountApi.login(smsVerifyRequest);
                    break;
                case 11:
                    // mobile operator token
                    RequestParam.Builder cmccLoginRequest = buildMobileLogin(context,this.params);
                    loggedInUser = AccountApi.login(cmccLoginRequest);
                    break;
                case 12:
                    // Gets the user through UserInfoFetcher from the stored user's oauth2 value
                    // and uid; no request is built here for this type.
                    loggedInUser = UserInfoFetcher.fetchUser(activity,this.params.user.getOauth2(), this.params.user.getUid(), null);
                    break;
                case 13:
                    // third-party access token
                    RequestParam.Builder qqOrWechatLoginRequest = buildAccessTokenLogin(context,this.params);
                    loggedInUser = AccountApi.loginAndRecord(qqOrWechatLoginRequest);
                    break;
                default:
                    loggedInUser = null;
                    break;
            }
            // The portrait URL is replaced only when the user info has a non-empty
            // "profile_image_url"; the whole info object is also kept on the user as a string.
            if (loggedInUser != null && loggedInUser.getUserInfo() != null) {
                JsonObject userInfo = loggedInUser.getUserInfo();
                if (userInfo.has("profile_image_url")) {
                    String profileImageUrl = userInfo.get("profile_image_url").getAsString();
                    if (!TextUtils.isEmpty(profileImageUrl)) {
                        loggedInUser.setPortrait_url(profileImageUrl);
                    }
                }
                loggedInUser.setUserInfoStr(userInfo.toString());
            }
            // postLogin runs before user is assigned, so if it throws, the method returns null
            // even though the first login call succeeded.
            postLogin(loggedInUser);
            user = loggedInUser;
        } catch (Throwable th) {
            if (th instanceof APIException) {
                this.error = th;
            } else {
                this.error = new APIException("network error : " + th.getMessage());
            }
        }
        return user;
    }

    /**
     * A null user is a no-op; a user without a uid, or with neither a gsid nor an oauth2 value,
     * throws.
     */
    private void postLogin(User user) throws APIException, JSONException {
        if (user != null) {
            String gsid = user.getDecryptGsid();
            String uid = user.getUid();
            if ((gsid != null || user.getOauth2() != null) && uid != null) {
                String username = params.username;
                if (!TextUtils.isEmpty(username))
                    user.setName(username);

                User oldUser = AccountUtils.getStoredUser();
                // vgsid carries the previously stored user's gsid, or an empty string when none is
                // stored, alongside the new gsid.
                String vgsid = oldUser != null ? oldUser.getDecryptGsid() : "";

                IRequestService service = AppCore.getInstance().getService(IRequestService.class);
                RequestParam.Builder requestParam = new RequestParam.Builder(context)
                        .setShortUrl("api/account/login")
                        .setNeedIntercept(false)
                        .deleteParam("gsid")
                        .addPostParam("vgsid", vgsid)
                        .addPostParam("gsid", user.getDecryptGsid());
                IResponse resp = service.post(requestParam.build());

                // Two failure paths: a response that is not successful throws with its code and
                // message, and a successful one whose "errno" is not 0 throws with the whole JSON
                // body; in both the account state is still unchanged.
                if (resp.isSuccessful()) {
                    JSONObject jsonObject = new JSONObject(resp.getString());
                    int errno = jsonObject.optInt("errno");
                    if (errno == 0) {
                        UserInfo userInfo = new Gson().fromJson(jsonObject.optString("result"),
                                UserInfo.class);
                        user.setInterestScheme(userInfo.getGoto_scheme());
                        AccountManager accountManager = AppCore.getInstance().getService(AccountManager.class);
                        accountManager.addActiveUser(user);
                        accountManager.setFullUserInfo(userInfo);

                        SharedPreferencesUtils.put(BaseApp.getApp(), "user_name", userInfo.getScreen_name());
                        SharedPreferencesUtils.put(BaseApp.getApp(), "user_id", Long.valueOf(userInfo.getUid()));
                        SharedPreferencesUtils.put(BaseApp.getApp(), "user_avatar", userInfo.getAvatar_large());
                        SharedPreferencesUtils.put(BaseApp.getApp(), "user_describe", userInfo.getDescription());
                        AccountUtils.reportAccountInfo(userInfo.getAction_log());
                        fetchFullUserInfoSafely(accountManager);
                    } else {
                        throw new APIException(jsonObject.toString());
                    }
                } else {
                    throw new APIException(resp.getCode() + resp.getMessage());
                }
            } else {
                throw new APIException("no uid or gsid");
            }
        }
    }

    /**
     * Failures of this extra fetch are only printed, so they cannot turn a finished login into an
     * error.
     */
    private void fetchFullUserInfoSafely(AccountManager accountManager) {
        try {
            accountManager.fetchFullUserInfo(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Object user) {
        deliverResult((User) user);
    }

    protected void deliverResult(User user) {
        super.onPostExecute(user);
        // Dismisses only when not cancelled, matching onPreExecute, which shows no dialog in that
        // case.
        if (!cancelled) {
            dismissDialog();
        }
        if (user != null) {
            if (callback != null) {
                callback.onLoggedIn(user);
            }
        } else {
            if (callback != null) {
                callback.onLoginError(error != null ? error : new APIException("login failed"));
            }
        }
    }

    /**
     * "s" is computed by SecureStringProvider from username and password joined, and is added only
     * when that service exists; the password is RSA-encrypted and sent as "p", or as an empty
     * string if encryption throws.
     */
    public static RequestParam.Builder buildPasswordLogin( StatisticsContext context, LoginParams params) {
        RequestParam.Builder builder = new RequestParam.Builder(context,false).setNeedIntercept(false);

        SecureStringProvider stringProvider = AppCore.getInstance().getService(SecureStringProvider.class);
        if (stringProvider != null) {
            builder.addGetParam("s", stringProvider.calculate(params.username + params.password));
        }

        String password = "";
        try {
            RsaEncryptor encryptor = new RsaEncryptor();
            password = encryptor.encrypt(params.password);
        } catch (Exception ignore) {

        }
        builder.addGetParam("flag", "1");

        builder.addGetParam("u", params.username);
        builder.addGetParam("p", password);

        // checkUserValid defaults to true, so the check is turned off only when the caller clears
        // it.
        if (!params.checkUserValid) {
            builder.disableCheckUserValid();
        }
        addCommonParams(builder, context.getSourceContext());

        return builder;
    }

    public static RequestParam.Builder buildAccessTokenLogin(StatisticsContext context, LoginParams params) {
        RequestParam.Builder builder = new RequestParam.Builder(context, false).setNeedIntercept(false);
        AccountManager accountManager = AppCore.getInstance().getService(AccountManager.class);
        if (accountManager != null) {
            User user = accountManager.getActiveUser();
            // When the active user is a visitor, its uid is posted as guestid; addCommonParams
            // also adds the same uid as a query parameter.
            if (user != null && User.TYPE_VISITOR == user.getUserType()) {
                builder.addPostParam("guestid", user.getUid());
            }
        }
        builder.addPostParam("access_token", params.accessToken);
        addCommonParams(builder, context.getSourceContext());
        return builder;
    }

    public static RequestParam.Builder buildMobileLogin(StatisticsContext context, LoginParams params) {
        RequestParam.Builder builder = new RequestParam.Builder(context, false).setNeedIntercept(false);
        builder.addPostParam("mobile_accesstoken", params.mobileAccessToken);
        builder.addPostParam("easyregister", "1");
        builder.addGetParam("s", "");
        builder.addPostParam("operator", params.operator);
        addCommonParams(builder, context.getSourceContext());
        return builder;
    }

    public static RequestParam.Builder buildSmsVerifyLogin(StatisticsContext context, LoginParams params) {
        RequestParam.Builder builder = new RequestParam.Builder(context, false).setNeedIntercept(false);

        builder.addGetParam("code", params.code);
        builder.addGetParam("retcode", params.retCode);
        builder.addGetParam("phone", params.phone);
        builder.addGetParam("smsverifycode", params.smsVerifyCode);
        builder.addGetParam("number", params.number);
        builder.addGetParam("type", params.type);
        builder.addGetParam("user_id", params.userId);
        builder.addGetParam("phone_id", params.phoneId);


        // "s" is first added empty, then added again with the computed value when the provider
        // exists.
        builder.addGetParam("s", "");
        builder.addGetParam("flag", "1");
        builder.addGetParam("u", params.username);

        SecureStringProvider stringProvider = AppCore.getInstance().getService(SecureStringProvider.class);
        if (stringProvider != null) {
            builder.addGetParam("s", stringProvider.calculate(params.username + params.password));
        }

        String password = "";
        try {
            RsaEncryptor encryptor = new RsaEncryptor();
            password = encryptor.encrypt(params.password);
        } catch (Exception ignore) {

        }
        builder.addGetParam("p", password);

        addCommonParams(builder, context.getSourceContext());
        return builder;
    }

    /**
     * Sends the stored user's decrypted gsid and uid, with "s" computed from the uid alone; unlike
     * the other builders it does not call setNeedIntercept(false).
     */
    public static RequestParam.Builder buildUserRefreshLogin(StatisticsContext context, LoginParams params) {
        User user = params.user;
        RequestParam.Builder builder = new RequestParam.Builder(context, false);

        builder.addGetParam("gsid", user.getDecryptGsid());
        builder.addGetParam("u", user.getUid());
        builder.addGetParam("s", AppCore.getInstance().getService(SecureStringProvider.class).calculate(user.getUid()));

        addCommonParams(builder, context.getSourceContext());
        return builder;
    }

    public static RequestParam.Builder buildSmsLogin(StatisticsContext context, LoginParams params) {
        RequestParam.Builder builder = new RequestParam.Builder(context, false).setNeedIntercept(false);

        // Order of choice: an explicit user name wins; otherwise a foreign area code is prefixed
        // to the phone, e.g. areaCode "0044 " with phone "123456" gives phone "0044123456" and
        // area "0044 "; otherwise the phone goes as is with an empty area.
        if (params.userName != null) {
            builder.addGetParam("username", params.userName);
        } else if (com.weibo.planetvideo.account.util.AccountUtils.isForeignCode(params.areaCode)) {
            builder.addGetParam("phone", params.areaCode.trim() + params.phone);
            builder.addGetParam("area", params.areaCode);
        } else {
            builder.addGetParam("phone", params.phone);
            builder.addGetParam("area", "");
        }
        builder.addGetParam("smscode", params.smsCode);
        builder.addGetParam("cfrom", params.from);
        builder.addGetParam("number", params.number);
        builder.addGetParam("s", "");
        addCommonParams(builder, context.getSourceContext());
        return builder;
    }

    /**
     * Uses the one-argument Builder constructor, unlike the static builders, and posts phone, SMS
     * code and the plain password; the phone is then posted a second time, area-adjusted in the
     * same way as in buildSmsLogin.
     */
    private RequestParam.Builder buildRegisterRequest(StatisticsContext context,LoginParams params) {
        RequestParam.Builder builder = new RequestParam.Builder(context)
                .addGetParam("did", DeviceId.getDeviceId(context.getSourceContext()))
                .addGetParam("sflag", "1")
                .addGetParam("gsid", "")
                .addPostParam("phone", params.phone)
                .addPostParam("smscode", params.smsCode)
                .addPostParam("pwd", params.password)
                .addPostParam("flag", "1");
        if (com.weibo.planetvideo.account.util.AccountUtils.isForeignCode(params.areaCode)) {
            builder.addPostParam("phone", params.areaCode.trim() + params.phone);
            builder.addPostParam("area", params.areaCode);
        } else {
            builder.addPostParam("phone", params.phone);
            builder.addPostParam("area", "");
        }
        // IP and aid come from config 0 when it exists; without it, these two fields are left out.
        AppConfig appConfig = (AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0);
        if (appConfig != null) {
            builder.addPostParam("i", appConfig.getIp());
            builder.addPostParam("aid", appConfig.getAid());
        }

        addCommonParams(builder, context.getSourceContext());
        return builder;
    }

    /**
     * Every builder ends here: device id and IMEI go on the query, plus the visitor's uid as
     * guestid when the active user is a visitor; getcookie, getuser and getoauth are posted as 1,
     * along with the device model and entity_type 3.
     */
    public static void addCommonParams(RequestParam.Builder builder, Context context) {
        builder.addGetParam("device_id", DeviceId.getDeviceId(context));
        builder.addGetParam("imei", DeviceUtils.getImei(context));

        AccountManager accountManager = AppCore.getInstance().getService(AccountManager.class);
        if (accountManager != null) {
            User user = accountManager.getActiveUser();
            if (user != null && User.TYPE_VISITOR == user.getUserType()) {
                builder.addGetParam("guestid", user.getUid());
            }
        }
        builder.addPostParam("getcookie", 1);
        builder.addPostParam("getuser", 1);
        builder.addPostParam("getoauth", 1);
        builder.addPostParam("device_name", DeviceUtils.getDeviceModel());
        builder.addPostParam("entity_type", 3);
    }

    /**
     * Inputs for every login type; each builder reads the fields it needs, and postLogin reads
     * username.
     */
    public static class LoginParams {
        public String username;
        public String password;
        public User user;
        public int loginType = -1;
        public boolean checkUserValid = true;

        public String code;
        public String retCode;
        public String phone;
        public String smsCode;
        public String smsVerifyCode;
        public String number;
        public String type;
        public String userId;
        public int phoneId;
        public String accessToken;
        public String mobileAccessToken;
        /**
         * Sent as "operator" by buildMobileLogin; it stays "ct" unless the caller sets another
         * value.
         */
        public String operator = "ct";
        public String from;
        public String areaCode;

        /**
         * Distinct from username: userName picks the identity in buildSmsLogin, while username is
         * the name postLogin applies to the user.
         */
        public String userName;

        public LoginParams(int type) {
            loginType = type;
        }
    }

    public interface LoginCallback {
        void onLoggedIn(User user);

        void onLoginError(Throwable error);
    }
}
