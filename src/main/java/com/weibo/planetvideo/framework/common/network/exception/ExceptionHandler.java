/*
 * Turns a network response into either a normal return or a thrown exception. checkAIPException is
 * the entry point. For a failed HTTP status it first lets auth look at the body, then builds an
 * APIException from the status. For a success it reads the body and passes it to
 * generateErrorFromJson, which maps selected codes to VideoException or AuthException. An
 * AuthException signs the active account out and posts navigation to the "login" route on the main
 * looper. Every throwable is rethrown through sneakyThrow, so checked exceptions leave a method
 * that has no throws clause.
 */
package com.weibo.planetvideo.framework.common.network.exception;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.common.network.IResponse;
import com.weibo.planetvideo.framework.common.network.base.ErrorMessage;
import com.weibo.planetvideo.framework.exception.WrongPasswordException;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.JsonUtils;

import java.io.IOException;

public class ExceptionHandler {

    /**
     * 解析服务器端返回的错误
     * 会抛出APIException
     *
     * @param checkErrorCode 是否检查返回值里面含有错误码
     */
    public static void checkAIPException(final StatisticsContext context, final IResponse response, final boolean checkErrorCode, final boolean forceAuth) {
        // The outer try exists so that every failure, checked or not, reaches sneakyThrow
        // unchanged.
        try {
            APIException error = null;

            // Even for a failed status the body is checked for account codes first, so a login
            // redirect may be posted before the status-based error is thrown.
            if (!response.isSuccessful()) {

                //失败的http code也要处理权限问题
                auth(response, context, checkErrorCode, forceAuth);

                // The HTTP status becomes both the exception code and the ErrorMessage code: a 500
                // gives code 500 and error code "500".
                int code = response.getCode();
                final ErrorMessage errorMessage = new ErrorMessage();
                errorMessage.setErrorCode(String.valueOf(code));
                errorMessage.setErrorMessage(response.getMessage());
                error = new APIException(code, response.getMessage());
                error.setErrorMessage(errorMessage);
            } else {
                String json = null;
                try {
                    // A failed body read is recorded with code -10001. json then stays null, so
                    // parsing is skipped and that error is thrown at the end.
                    json = response.getString();
                } catch (Exception ioException) {
                    error = new APIException(ioException);
                    error.setCode(-10001);
                }

                ErrorMessage errorMessage = null;
                // A null body with no exception produces no error, so the call returns normally.
                if (json != null) {
                    try {
                        // After an AuthException the account is reset, the login page queued and
                        // an APIException thrown.
                        errorMessage = generateErrorFromJson(checkErrorCode, json);
                    } catch (AuthException e) {
                        //未登录
                        AccountManager accountManager = AppCore.getInstance().getService(AccountManager.class);
                        // Without an AccountManager service there is no sign-out or redirect, but
                        // the APIException below is still thrown.
                        if (accountManager != null) {
                            if (accountManager.getActiveUser() != null) {
                                UmengUtils.removeAlias(context.getSourceContext(), accountManager.getActiveUser().getUid());
                                //退友盟账号
                                UmengUtils.onProfileSignOff();
                            }
                            //处理不对的帐号
                            accountManager.restoreActiveUser();
                            // Router navigation is posted to the main looper rather than run on
                            // the calling thread, and the context checks run when the post
                            // executes.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The redirect is skipped for a DefaultStatisticsContext and
                                    // for the class named SplashActivity.
                                    if (!(context instanceof DefaultStatisticsContext) && !TextUtils.equals(context.getClass().getName(),"com.weibo.planetvideo.system.SplashActivity")){
                                        Router.getInstance().build("login").navigate(context);
                                    }
                                }
                            });

                        }
                        throw new APIException(e);

                    } catch (VideoException e) {
                        // VideoException is rethrown as-is rather than wrapped, so its own type
                        // and code reach the caller.
                        throw e;
                    } catch (Exception e) {
                        // Any other parse failure, such as a non-numeric code rejected by
                        // Integer.valueOf, is wrapped in an APIException.
                        throw new APIException(e);
                    }


                    // A null result, which generateErrorFromJson returns for code 0, never raises
                    // an error here.
                    if (errorMessage != null && errorMessage.isError()) {
                        final String msg = errorMessage.getErrorMessage();
                        // With checkErrorCode false the code was never validated, so a non-numeric
                        // code fails here and is rethrown through the outer catch.
                        final int code = Integer.parseInt(errorMessage.getErrorCode());
                        // A wrong-password body gets the WrongPasswordException subtype. Both
                        // subtypes carry the parsed message and the numeric code.
                        if (errorMessage.isWrongPassword()) {
                            error = new WrongPasswordException(msg);
                        } else {
                            error = new APIException(msg);
                        }

                        error.setErrorMessage(errorMessage);
                        error.setCode(code);
                    }
                }
            }
            // At most one branch above set error, and null means the response is accepted.
            if (error != null) {
                throw error;
            }
        } catch (Throwable throwable) {
            // sneakyThrow throws before it returns, so this throw is never reached; it only ends
            // the block.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Parses the body of a failed response only to post the login redirect for the listed account
     * codes. Exceptions from reading or parsing the body are caught here, so the caller goes on to
     * build its status-based error.
     */
    private static void auth(IResponse response, final StatisticsContext context, final boolean checkErrorCode, final boolean forceAuth) throws APIException {
        String json;
        try {
            json = response.getString();
            if (json != null) {
                try {
                    generateErrorFromJson(checkErrorCode, json);
                } catch (AuthException e) {
                    int errorCode = e.getCode();
                    // This list matches the one in generateErrorFromJson, which throws
                    // AuthException only for these codes and only when checkErrorCode is true, so
                    // the two lists must stay in step.
                    if (errorCode == 21327 ||
                            errorCode == 21332 ||
                            errorCode == 21301 ||
                            errorCode == 22024 ||
                            errorCode == 50111309) {
                        // Uses the same skip rules for DefaultStatisticsContext and SplashActivity
                        // as checkAIPException.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (!(context instanceof DefaultStatisticsContext) && !TextUtils.equals(context.getClass().getName(),"com.weibo.planetvideo.system.SplashActivity")){
                                    Router.getInstance().build("login").navigate(context);
                                }
                            }
                        });
                        throw new APIException(e);
                    }

                } catch (Exception e) {
                }
            }
        } catch (Exception E) {
            //没有实体
            json = null;
        }
    }

    /**
     * Parses json into an ErrorMessage. When checkErrorCode is true and the code is non-empty, "0"
     * returns null, 22018 throws VideoException, the five listed codes throw AuthException with
     * the server message, and any other code returns the parsed message. With checkErrorCode false
     * or an empty code, the parsed message is returned unchecked. For example, code "21301" with
     * checkErrorCode false is returned, and the caller decides through isError.
     */
    public static ErrorMessage generateErrorFromJson(boolean checkErrorCode, String json) throws AuthException, VideoException {
        ErrorMessage errorMessage = JsonUtils.fromJson(json, ErrorMessage.class);
        String errorCode = errorMessage.getErrorCode();
        if (checkErrorCode) {
            if (!TextUtils.isEmpty(errorCode)) {
                //有错误码
                int codeInt = Integer.valueOf(errorCode);
                // codeInt comes from Integer.valueOf, so a non-numeric code such as "abc" throws
                // NumberFormatException before any of these checks.
                if (codeInt == 0) {
                    //没有错误
                    return null;
                }
                if (codeInt == 22018) {
                    throw new VideoException(codeInt, "当前视频不存在");
                }

                if (codeInt == 21327 ||
                        codeInt == 21332 ||
                        codeInt == 21301 ||
                        codeInt == 22024 ||
                        codeInt == 50111309) {
                    throw new AuthException(codeInt, errorMessage.getErrorMessage());
                }
            } else {
                //没有错误码
                errorMessage = JsonUtils.fromJson(json, ErrorMessage.class);
            }
        } else {
            errorMessage = JsonUtils.fromJson(json, ErrorMessage.class);
        }
        return errorMessage;
    }

    // 不声明受检异常, 原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at run time, so any throwable, checked or not, is thrown as-is
        // and callers need no throws clause. The RuntimeException return type lets callers write
        // throw sneakyThrow(...).
        throw (T) throwable;
    }

}
