/*
 * Runs the sign-in and user-info flows for a host activity. It either launches the installed
 * client app for a result, or opens a web authorization page in WebActivity. Each entry point
 * stores its listener in a field and then starts a flow. Client flows finish only when the host
 * passes its activity result to handleAuthResult, which branches on request code 32973 for sign-in
 * and 32974 for user info. The web flow does not pass through handleAuthResult. It hands the
 * listener over through AuthListenerRegistry under a generated key. Every outcome is reported to
 * the listener and also recorded with WLogHelper.
 */
package com.sina.weibo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.weibo.core.WbSdk;
import com.sina.weibo.core.auth.AuthInfo;
import com.sina.weibo.core.log.WLogHelper;
import com.sina.weibo.core.net.WbParameter;
import com.sina.weibo.core.utils.AppUtil;
import com.sina.weibo.core.utils.LogUtil;
import com.sina.weibo.core.utils.Utility;
import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.UserInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbUserInfoListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.web.WebActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class SsoAuthenticator {
    public  static ChangeQuickRedirect redirectPatch;
    /**
     * userInfoState starts at 0. fetchUserInfo sets it to STATE_REQUESTED, and the first 32974
     * result sets it to STATE_COMPLETED. Later 32974 results are then ignored until fetchUserInfo
     * runs again.
     */
    private final int STATE_REQUESTED = 2;
    private final int STATE_COMPLETED = 3;
    /**
     * authorize, authorizeClient and authorizeWeb each overwrite this field, so handleAuthResult
     * reports to whichever listener was stored last.
     */
    private WbAuthListener authListener;
    private WbUserInfoListener userInfoListener;
    private int userInfoState;

    private static final String SSO_TAG = "WBSsoTag";
    private static final String EXTRA_REQUEST_CODE = "com.sina.weibo.intent.extra.REQUEST_CODE";
    private static final String EXTRA_QUICK_AUTH_UID = "com.sina.weibo.intent.extra.QUICK_AUTH_UID";
    /**
     * Every use reads this reference fresh, and the result can be null once the activity has been
     * collected.
     */
    private WeakReference<Activity> activityRef;

    public SsoAuthenticator(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * 使用 client 登录, 如果客户端不可用，使用 WEB。
     */
    public void authorize(WbAuthListener listener) {
        if (PatchProxy.isSupport(new Object[]{listener}, this, redirectPatch, false, 130, new Class[]{WbAuthListener.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{listener}, this, redirectPatch, false, 130, new Class[]{WbAuthListener.class}, Void.TYPE);
            return;
        }
        LogUtil.d(SSO_TAG, "authorize()");
        if (listener == null) {
            // A null listener throws before any field changes or any flow starts.
            throw new RuntimeException("listener can not be null.");
        }
        this.authListener = listener;

        Context context = activityRef.get();
        // The client is used only when it is installed and supports SSO; otherwise the web page
        // opens. The context may be null here if the activity is already gone.
        if (WbSdk.isWbInstalled(context) && AppUtil.isSupportSso(context)) {
            startClientAuth(32973);
        } else {
            startWebAuth();
        }
    }

    /**
     * 客户端快速登录获取用户信息
     */
    public void fetchUserInfo(WbUserInfoListener listener) {
        if (PatchProxy.isSupport(new Object[]{listener}, this, redirectPatch, false, 131, new Class[]{WbUserInfoListener.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{listener}, this, redirectPatch, false, 131, new Class[]{WbUserInfoListener.class}, Void.TYPE);
            return;
        }
        if (listener == null) {
            throw new RuntimeException("listener can not be null.");
        }
        Context context = activityRef.get();
        // The checks run in order: not installed gives -17, then an unsupported version gives -18.
        // Both fail synchronously, start nothing, and do not store the listener.
        if (!WbSdk.isWbInstalled(context)) {
            listener.onUserInfoRetrievedFailed(new UiError(-17, "start weibo client fail", "weibo is not installed"));
            logUserInfoFailure(context, "fetch_user_error:weibo is not installed|fetch_user_errorCode:-17");
        } else if (!AppUtil.isSupportFetchUserInfo(context)) {
            listener.onUserInfoRetrievedFailed(new UiError(-18, "start weibo client fail", "weibo version not support fetch user info"));
            logUserInfoFailure(context, "fetch_user_error:weibo version not support fetch user info|fetch_user_errorCode:-18");
        } else {
            // The listener is stored before startClientAuth runs, because start failures for 32974
            // are reported through this field by notifyClientStartError.
            userInfoListener = listener;
            userInfoState = STATE_REQUESTED;
            startClientAuth(32974);
        }
    }

    /**
     * 使用 SSO 登录
     */
    public void authorizeClient(WbAuthListener listener) {
        if (PatchProxy.isSupport(new Object[]{listener}, this, redirectPatch, false, 132, new Class[]{WbAuthListener.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{listener}, this, redirectPatch, false, 132, new Class[]{WbAuthListener.class}, Void.TYPE);
            return;
        }
        LogUtil.d(SSO_TAG, "authorizeClient()");
        if (listener == null) {
            throw new RuntimeException("listener can not be null.");
        }
        this.authListener = listener;
        // Unlike authorize, there is no install or SSO check and no web fallback. A client that
        // cannot be started is reported through onError by startClientAuth.
        startClientAuth(32973);
    }

    /**
     * 使用 WEB 登录
     */
    public void authorizeWeb(WbAuthListener listener) {
        if (PatchProxy.isSupport(new Object[]{listener}, this, redirectPatch, false, 133, new Class[]{WbAuthListener.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{listener}, this, redirectPatch, false, 133, new Class[]{WbAuthListener.class}, Void.TYPE);
            return;
        }
        LogUtil.d(SSO_TAG, "authorizeWeb()");
        if (listener == null) {
            throw new RuntimeException("listener can not be null.");
        }
        this.authListener = listener;
        // There is no install check here; the web page is always the route taken.
        startWebAuth();
    }

    /**
     * 处理客户端授权 (32973) 和获取用户信息 (32974) 的返回结果
     */
    public void handleAuthResult(int requestCode, int resultCode, Intent data) {
        if (PatchProxy.isSupport(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, redirectPatch, false, 134, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, redirectPatch, false, 134, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE);
            return;
        }
        LogUtil.d(SSO_TAG, "authorizeCallback()");
        // The method returns silently when no flow has stored a listener.
        if (authListener == null && userInfoListener == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (32973 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (null == data) {
                    // An OK result without data returns with no callback, so the listener hears
                    // nothing for this attempt.
                    return;
                }
                String error = data.getStringExtra("error");
                String errorType = data.getStringExtra("error_type");
                String errorDescription = data.getStringExtra("error_description");
                // The result counts as success only when all three error extras are empty. The
                // token is then parsed from the whole extras bundle.
                if (TextUtils.isEmpty(error) && TextUtils.isEmpty(errorType)
                        && TextUtils.isEmpty(errorDescription)) {
                    Oauth2AccessToken oauth2AccessToken = Oauth2AccessToken.parseAccessToken(data.getExtras());
                    if (oauth2AccessToken != null) {
                        // The token is saved before onComplete runs, so the listener can already
                        // read it from AccessTokenHelper.
                        AccessTokenHelper.writeAccessToken(activity, oauth2AccessToken);
                        authListener.onComplete(oauth2AccessToken);
                        WLogHelper.recordSsoLog(activity, "ClientAuthSucceed", "auth_type:client");
                    } else {
                        authListener.onError(new UiError(-4, "oauth2AccessToken is null", "oauth2AccessToken is null"));
                        logClientAuthFailure(activity, "auth_type:client|auth_error:Oauth2AccessToken is null|auth_errorCode:-4");
                    }
                } else if ("access_denied".equals(error) || "OAuthAccessDeniedException".equals(error)) {
                    // Either of these two error values is treated as a cancel. Any other error
                    // value becomes -5, carrying the client's own error type and description.
                    authListener.onCancel();
                    WLogHelper.recordSsoLog(activity, "ClientAuthCancel", "auth_type:client|auth_cancel:" + error);
                } else {
                    authListener.onError(new UiError(-5, errorType, errorDescription));
                    logClientAuthFailure(activity, "auth_type:client|auth_error:" + errorDescription + "|auth_errorCode:-5");
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // RESULT_CANCELED is treated as a cancel. Any other result code becomes error -6,
                // and the code is included in the log.
                authListener.onCancel();
                WLogHelper.recordSsoLog(activity, "ClientAuthCancel", "auth_type:client|auth_cancel:" + "cancel");
            } else {
                authListener.onError(new UiError(-6, "result code is error", "resultCode is error"));
                logClientAuthFailure(activity, "auth_type:client|auth_error:resultCode is error" + " and resultCode is " + resultCode + "|auth_errorCode:-6");
            }
        } else if (32974 == requestCode) {
            // The state is marked completed before the null-data check, so even a result with no
            // data uses up the pending request.
            if (userInfoState == STATE_REQUESTED) {
                userInfoState = STATE_COMPLETED;

                if (null == data) {
                    return;
                }
                // The primary account comes from the unsuffixed extras. The icon stays null when
                // no bytes are sent or when BitmapFactory cannot decode them.
                String uid = data.getStringExtra("com.sina.weibo.intent.extra.USER_UID");
                String name = data.getStringExtra("com.sina.weibo.intent.extra.NICK_NAME");
                byte[] icon = data.getByteArrayExtra("com.sina.weibo.intent.extra.USER_ICON");
                Bitmap bitmap = null;
                if (icon != null) {
                    bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                }
                List<UserInfo> userInfoList = parseUserList(data);
                if (userInfoListener != null) {
                    // An empty nickname fails the whole result with -14, even if the numbered user
                    // list is present.
                    if (TextUtils.isEmpty(name)) {
                        userInfoListener.onUserInfoRetrievedFailed(new UiError(-14, "fetch user info fail", "name is null when fetch user info."));
                        logUserInfoFailure(activity, "fetch_user_error:name is null|fetch_user_errorCode:-14");
                    } else {
                        userInfoListener.onUserInfoRetrieved(new UserInfo(uid, name, bitmap));
                        // The log text starts with the primary nickname. When the list is
                        // non-empty it is rebuilt from the list names, each followed by a comma,
                        // so names A and B give "userlist:A,B,".
                        StringBuilder userListBuilder = new StringBuilder("userlist:");
                        userListBuilder.append(name);
                        if (userInfoList != null && !userInfoList.isEmpty()) {
                            userInfoListener.onUserInfoListRetrieved(userInfoList);
                            userListBuilder = new StringBuilder("userlist:");
                            for (int i = 0; i < userInfoList.size(); i++) {
                                userListBuilder.append(userInfoList.get(i).getNickname());
                                userListBuilder.append(",");
                            }
                        }
                        WLogHelper.recordSsoLog(activity, "GetUserListSucceed", userListBuilder.toString());
                    }
                }

            }

        } else if (authListener != null) {
            // Any other request code is reported as -7, and only to the auth listener.
            authListener.onError(new UiError(-7, "request code is error", "requestCode is error"));
            logClientAuthFailure(activity, "auth_type:client|auth_error:requestCode is error|auth_errorCode:-7");
        }
    }

    /**
     * Reads numbered extras with suffixes _0 through _19 and stops at the first empty nickname.
     * The list therefore holds at most 20 entries and ends at the first gap: names at 0 and 1 but
     * not at 2 give two entries. A uid may be null.
     */
    private List<UserInfo> parseUserList(Intent data) {
        if (PatchProxy.isSupport(new Object[]{data}, this, redirectPatch, false, 135, new Class[]{Intent.class}, List.class)) {
            return (List) PatchProxy.accessDispatch(new Object[]{data}, this, redirectPatch, false, 135, new Class[]{Intent.class}, List.class);
        }
        List<UserInfo> list = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            String uidKey = "com.sina.weibo.intent.extra.USER_UID_" + i;
            String nameKey = "com.sina.weibo.intent.extra.NICK_NAME_" + i;
            String iconKey = "com.sina.weibo.intent.extra.USER_ICON_" + i;
            String uid = data.getStringExtra(uidKey);
            String name = data.getStringExtra(nameKey);
            if (TextUtils.isEmpty(name)) {
                break;
            }
            byte[] icon = data.getByteArrayExtra(iconKey);
            Bitmap bitmap = null;
            if (icon != null) {
                bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
            }
            UserInfo userInfo = new UserInfo(uid, name, bitmap);
            list.add(userInfo);
        }
        return list;
    }

    /**
     * 使用 SSO 验证，如果失败，不会降级使用 WEB 验证。
     */
    private void startClientAuth(int requestCode) {
        // Builds an explicit intent to the client's authorization activity and starts it for a
        // result, using the given request code. Failures never fall back to the web. They go to
        // notifyClientStartError as -16 (no app info), -1 (no activity), -2 (signature check
        // failed) or -3 (any exception while building or starting).
        if (PatchProxy.isSupport(new Object[]{new Integer(requestCode)}, this, redirectPatch, false, 136, new Class[]{Integer.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(requestCode)}, this, redirectPatch, false, 136, new Class[]{Integer.TYPE}, Void.TYPE);
            return;
        }
        LogUtil.d(SSO_TAG, "startClientAuth()");
        Context context = activityRef.get();
        try {
            AppUtil.AppInfo clientInfo = AppUtil.getAppInfo(context);
            Intent intent = new Intent();
            if (clientInfo == null) {
                // The check follows the Intent creation but runs before anything reads clientInfo.
                notifyClientStartError(requestCode, new UiError(-16, "AppInfo is null", "AppInfo is null"));
                logClientAuthFailure(context, "auth_type:client|auth_error:AppInfo is null|auth_errorCode:-16");
                return;
            }
            intent.setClassName(clientInfo.getPackageName(), clientInfo.getAuthActivityName());

            AuthInfo authInfo = WbSdk.getAuthInfo();
            intent.putExtra("appKey", authInfo.getAppKey());
            intent.putExtra("redirectUri", authInfo.getRedirectUrl());
            intent.putExtra("scope", authInfo.getScope());
            intent.putExtra("packagename", authInfo.getPackageName());
            intent.putExtra("key_hash", authInfo.getHash());
            // The transaction value is the current millisecond clock as text.
            intent.putExtra("_weibo_command_type", 3);
            intent.putExtra("_weibo_transaction", "" + System.currentTimeMillis());
            // Only the user-info request carries the request-code extra; the sign-in intent leaves
            // it out.
            if (requestCode == 32974) {
                intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
            }
            Activity activity = activityRef.get();
            // The activity is fetched again here because it is needed to start the intent, and it
            // may have been collected since the context was read.
            if (activity == null) {
                notifyClientStartError(requestCode, new UiError(-1, "activity is null", "activity is null"));
                logClientAuthFailure(context, "auth_type:client|auth_error:activity is null|auth_errorCode:-1");
                return;
            }
            // The aid is added, and the client started, only after the intent passes the signature
            // check. The result returns with the same request code that handleAuthResult branches
            // on.
            if (AppUtil.validateAppSignatureForIntent(context, intent)) {
                String aid = Utility.getAid(activity, authInfo.getAppKey());
                intent.putExtra("aid", aid);
                activity.startActivityForResult(intent, requestCode);
                WLogHelper.recordSsoLog(activityRef.get(), "ClientAuthStart", "auth_type:client");
                LogUtil.d(SSO_TAG, "start SsoActivity ");
            } else {
                notifyClientStartError(requestCode, new UiError(-2, "your app is illegal", "validate app signature failed"));
                logClientAuthFailure(context, "auth_type:client|auth_error:validate app signature failed|auth_errorCode:-2");
            }
        } catch (Exception e) {
            // This also catches a null AuthInfo, whose getters would throw while the extras are
            // being filled.
            notifyClientStartError(requestCode, new UiError(-3, "occur exception", e.getMessage()));
            logClientAuthFailure(context, "auth_type:client|auth_error:" + e.getMessage() + "|auth_errorCode:-3");
        }
    }

    /**
     * Builds the authorize URL from AuthInfo and opens it in WebActivity. The stored listener is
     * passed through AuthListenerRegistry by key, so the web flow never reaches handleAuthResult.
     */
    private void startWebAuth() {
        if (PatchProxy.isSupport(new Object[0], this, redirectPatch, false, 137, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, redirectPatch, false, 137, new Class[0], Void.TYPE);
            return;
        }
        Activity activity = activityRef.get();
        WbParameter parameter = new WbParameter();
        AuthInfo authInfo = WbSdk.getAuthInfo();
        if (authInfo == null) {
            // A missing AuthInfo returns with no callback and no log.
            return;
        }
        parameter.put("client_id", authInfo.getAppKey());
        parameter.put("redirect_uri", authInfo.getRedirectUrl());
        parameter.put("scope", authInfo.getScope());
        parameter.put("packagename", authInfo.getPackageName());
        parameter.put("key_hash", authInfo.getHash());
        parameter.put("response_type", "code");
        parameter.put("version", "0041005000");
        parameter.put("luicode", "10000360");
        parameter.put("lfid", "OP_" + authInfo.getAppKey());
        Oauth2AccessToken accessToken = AccessTokenHelper.readAccessToken(activity);
        if (accessToken != null) {
            String token = accessToken.getAccessToken();
            // A saved, non-empty token is sent under both parameter names.
            if (!TextUtils.isEmpty(accessToken.getAccessToken())) {
                parameter.put("trans_token", token);
                parameter.put("trans_access_token", token);
            }
        }
        String aid = Utility.getAid(activity, authInfo.getAppKey());
        // The aid is sent only when Utility returns a non-empty value.
        if (!TextUtils.isEmpty(aid)) {
            parameter.put("aid", aid);
        }
        String url = "https://open.weibo.cn/oauth2/authorize" + "?" + parameter.encode();
        // Without a stored listener, nothing is registered and no screen is launched.
        if (authListener != null) {
            AuthListenerRegistry registry = AuthListenerRegistry.getInstance();
            String key = registry.generateRequestKey();
            // The listener stays in the registry under this key. Nothing in this class unregisters
            // it.
            registry.register(key, authListener);

            Intent intent = new Intent(activity, WebActivity.class);
            // The request carries the registry key, so the listener can be found with
            // findListener.
            WebAuthRequest request = new WebAuthRequest(authInfo, 2, url, key);
            Bundle bundle = new Bundle();
            request.writeToBundle(bundle);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            WLogHelper.recordSsoLog(activityRef.get(), "WebAuthStart", "auth_type:H5");
        }
    }

    private void notifyClientStartError(int requestCode, UiError error) {
        // Request code 32974 reports to the user-info listener; every other code reports to the
        // auth listener.
        if (requestCode == 32974) {
            userInfoListener.onUserInfoRetrievedFailed(error);
        } else {
            authListener.onError(error);
        }
    }

    private void logClientAuthFailure(Context context, String msg) {
        if (PatchProxy.isSupport(new Object[]{context, msg}, this, redirectPatch, false, 138, new Class[]{Context.class, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context, msg}, this, redirectPatch, false, 138, new Class[]{Context.class, String.class}, Void.TYPE);
            return;
        }
        // Records a client sign-in failure under the ClientAuthFailed event. The message is the
        // pipe-separated detail built by the caller.
        WLogHelper.recordSsoLog(context, "ClientAuthFailed", msg);
    }

    private void logUserInfoFailure(Context context, String msg) {
        if (PatchProxy.isSupport(new Object[]{context, msg}, this, redirectPatch, false, 139, new Class[]{Context.class, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context, msg}, this, redirectPatch, false, 139, new Class[]{Context.class, String.class}, Void.TYPE);
            return;
        }
        // Records a user-info failure under the GetUserListFailed event, using the caller's
        // pipe-separated message.
        WLogHelper.recordSsoLog(context, "GetUserListFailed", msg);
    }
}
