/*
 * Static entry points for account network calls. Each resolves the account host from app config,
 * sets a path and the POST type on a builder the caller has filled, and posts it through the
 * IRequestService from AppCore. The login variants parse a User; the SMS and registration calls go
 * through postRequest and parse an SmsCodeResult. A first-login flag in the ACCOUNT_LOGIN
 * preferences adds a firstLogin parameter, and only loginAndRecord clears it. Parse and JSON
 * failures propagate, and every method returns null when no request service is registered.
 */
package com.weibo.planetvideo.account.util;

import android.text.TextUtils;

import com.weibo.planetvideo.account.models.SmsCodeResult;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.common.storage.StorageManager;
import com.weibo.planetvideo.framework.exception.ParseException;

import org.json.JSONException;

public class AccountApi {
    /**
     * Sends the same request as login, but on success records that a login has happened, so later
     * calls stop adding firstLogin. The service is fetched before the builder is touched, so a
     * missing service leaves the builder unchanged.
     */
    public static User loginAndRecord(RequestParam.Builder builder) throws ParseException, JSONException {
        if (builder == null)
            return null;

        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        if (service == null)
            return null;
        builder.addGetParam("gsid", "");

        if (isFirstLogin()) {
            builder.addPostParam("firstLogin", 1);
        }

        User user = service.post(builder.setShortUrl(host("account_host", "https://api.weibo.cn") + "/2/account/login")
                .setRequestType(IRequestParam.RequestType.POST)
                .build(), User.class);
        markLoggedIn(user);
        return user;
    }

    /**
     * Unlike loginAndRecord, this adds gsid and firstLogin before checking for the service and
     * never clears the first-login flag, so firstLogin keeps being sent on each call.
     */
    public static User login(RequestParam.Builder builder) throws ParseException, JSONException {
        if (builder == null)
            return null;

        builder.addGetParam("gsid", "");

        if (isFirstLogin()) {
            builder.addPostParam("firstLogin", 1);
        }

        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        if (service == null)
            return null;
        builder.setShortUrl(host("account_host", "https://api.weibo.cn") + "/2/account/login").setRequestType(IRequestParam.RequestType.POST);
        return service.post(builder.build(), User.class);
    }

    /**
     * Posts to the same login path without adding gsid or firstLogin, leaving the parameters
     * exactly as the caller set them.
     */
    public static User loginPlain(RequestParam.Builder builder) throws ParseException, JSONException {
        if (builder == null)
            return null;

        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        if (service == null)
            return null;
        builder.setShortUrl(host("account_host", "https://api.weibo.cn") + "/2/account/login").setRequestType(IRequestParam.RequestType.POST);
        return service.post(builder.build(), User.class);
    }

    /**
     * builder must be non-null: unlike the login methods, these four registration and SMS calls
     * use it without a check. They differ only in their path.
     */
    public static SmsCodeResult registerByPhone(RequestParam.Builder builder) throws ParseException, JSONException {
        return postRequest(builder.setShortUrl(host("account_host", "https://api.weibo.cn") + "/2/register/by_phone")
                .setRequestType(IRequestParam.RequestType.POST)
                .build());
    }

    public static SmsCodeResult sendRegisterCode(RequestParam.Builder builder) throws ParseException, JSONException {
        return postRequest(builder.setShortUrl(host("account_host", "https://api.weibo.cn") + "/2/register/sendcode")
                .setRequestType(IRequestParam.RequestType.POST)
                .build());
    }

    public static SmsCodeResult sendLoginCode(RequestParam.Builder builder) throws ParseException, JSONException {
        return postRequest(builder.setShortUrl(host("account_host", "https://api.weibo.cn") + "/2/account/login_sendcode")
                .setRequestType(IRequestParam.RequestType.POST)
                .build());
    }

    public static SmsCodeResult verifyLoginSms(RequestParam.Builder builder) throws ParseException, JSONException {
        return postRequest(builder.setShortUrl(host("account_host", "https://api.weibo.cn") + "/2/account/login_smsverify")
                .setRequestType(IRequestParam.RequestType.POST)
                .build());
    }

    /**
     * Shared tail of the SMS and registration calls. A missing request service gives null rather
     * than an exception, so a caller such as SmsLoginTask then sees a null result.
     */
    private static SmsCodeResult postRequest(RequestParam request) throws ParseException, JSONException {
        if (request == null) {
            return null;
        }

        IRequestService service = AppCore.getInstance().getService(IRequestService.class);
        if (service == null)
            return null;

        return service.post(request, SmsCodeResult.class);
    }


    /** A host the code names in full; AppConfig's setting of that key points it elsewhere. */
    public static String host(String key, String def) {
        // Reads key from the AppConfig held in ConfigRegistry, passing def as the fallback. The
        // lookup runs on every call and is not cached here.
        return ((AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0)).getString(key, def);
    }

    /**
     * Defaults to true when the key has never been written.
     */
    private static boolean isFirstLogin() {
        StorageManager storageManager = AppCore.getInstance().getService(StorageManager.class);
        return storageManager.getPreferences("ACCOUNT_LOGIN").getBoolean("sp_key_is_first_login", true);
    }

    private static void markLoggedIn(User user) {
        // A null user or an empty uid leaves the flag untouched, so that login still counts as a
        // first login the next time.
        if (user == null || TextUtils.isEmpty(user.getUid()) || TextUtils.isEmpty(user.getUid())) {
            return;
        }

        StorageManager storageManager = AppCore.getInstance().getService(StorageManager.class);
        // commit writes synchronously, before loginAndRecord returns the user.
        storageManager.getPreferences("ACCOUNT_LOGIN")
                .edit().putBoolean("sp_key_is_first_login", false).commit();
    }
}
