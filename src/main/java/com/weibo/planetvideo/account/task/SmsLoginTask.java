/*
 * Runs one phone-SMS account request off the main thread while a progress dialog is shown, then
 * routes the outcome. onPreExecute shows the dialog. doInBackground builds the request from
 * SmsLoginParams and picks the AccountApi call by loginType. onPostExecute passes the result to
 * handleResult, which either completes the login through AccountUtils or reports to the
 * ResultListener. Anything thrown in the background is kept in the error field instead of being
 * propagated, so handleResult checks it before looking at the result.
 */
package com.weibo.planetvideo.account.task;

import android.text.TextUtils;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.util.AccountApi;
import com.weibo.planetvideo.account.util.AccountUtils;
import com.weibo.planetvideo.account.models.SmsCodeResult;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.async.BaseDialogTask;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;

public class SmsLoginTask extends BaseDialogTask<Void, Integer, SmsCodeResult> {
    /**
     * Mutable set of request inputs. Only loginType is set by the constructor; doInBackground
     * copies every other field into GET or POST parameters as is, so an unset string reaches the
     * builder as null.
     */
    public static class SmsLoginParams {
        public String phone;
        public String areaCode;

        public String code;
        public String retcode;
        public int phoneId;
        public String type;
        public String userId;
        public String username;
        public String password;
        /**
         * Selects the call: 0 sends a register code, 4 sends a login code and 5 verifies a login
         * SMS; any other value makes no request and yields a null result.
         */
        public int loginType;

        public SmsLoginParams(int type) {
            loginType = type;
        }
    }

    /**
     * Receives the outcomes the task does not finish itself: onResult gets a result without a
     * gsid, and onError gets whatever doInBackground caught.
     */
    public interface ResultListener {
        void onResult(SmsCodeResult result);

        void onError(Throwable throwable);
    }

    private ResultListener listener;
    private SmsLoginParams params;
    /**
     * Written on the background thread and read in handleResult after doInBackground has returned.
     */
    private Throwable error;
    StatisticsContext context;

    /**
     * The activity backs the dialog through the superclass, while statisticsContext is used both
     * to build the request and to complete the login.
     */
    public SmsLoginTask(StatisticsActivity context, StatisticsContext statisticsContext, ResultListener listener, SmsLoginParams params) {
        super(context);
        this.listener = listener;
        this.params = params;
        this.context = statisticsContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showDialog(R.string.processing);
    }

    @Override
    protected SmsCodeResult doInBackground(Void... params) {
        // The SMS code and identifiers, plus three flags fixed at 1, go in the query; username,
        // flag and password go in the POST body.
        RequestParam.Builder builder = new RequestParam.Builder(context, false);
        builder.addGetParam("code", this.params.code)//验证码
                .addGetParam("retcode", this.params.retcode)
                .addGetParam("phone_id", this.params.phoneId)
                .addGetParam("type", this.params.type)
                .addGetParam("user_id", this.params.userId)
                .addGetParam("username", this.params.username)//微博用户名
                .addGetParam("getcookie", 1)
                .addGetParam("getuser", 1)
                .addGetParam("getoauth", 1)
                .addPostParam("username", this.params.username)//微博用户名
                .addPostParam("flag", "1")
                .addPostParam("pwd", this.params.password);

        // Numbers outside the default area are sent with their area code prefixed
        if (AccountUtils.isForeignCode(this.params.areaCode)) {
            // Example: area code "0044" with phone "7911123456" posts phone "00447911123456" plus
            // a separate area parameter; a code of "86" or "0086" sends only the bare phone.
            builder.addPostParam("phone", this.params.areaCode.trim() + this.params.phone);
            builder.addPostParam("area", this.params.areaCode);
        } else {
            builder.addPostParam("phone", this.params.phone);
        }

        SmsCodeResult result = null;
        // Catching Throwable keeps every failure, parse errors included, on this thread, so it is
        // reported through the listener in onPostExecute instead of ending the task.
        try {
            if (this.params.loginType == 0) {
                result = AccountApi.sendRegisterCode(builder);
            } else if (this.params.loginType == 4) {
                result = AccountApi.sendLoginCode(builder);
            } else if (this.params.loginType == 5) {
                result = AccountApi.verifyLoginSms(builder);
            }
        } catch (Throwable e) {
            error = e;
        }

        return result;
    }

    @Override
    protected void onPostExecute(SmsCodeResult result) {
        handleResult(result);
    }

    /**
     * An error takes precedence over the result. A result carrying a gsid counts as a finished
     * login: a User is built from it, named after the entered phone and passed to
     * AccountUtils.handleLoginSuccess, and the listener is not called. Any other non-null result
     * goes to the listener, for example after a send-code step. A null result with no error
     * notifies nobody.
     */
    protected void handleResult(SmsCodeResult result) {
        if (error != null && listener != null) {
            listener.onError(error);
        } else if (result != null) {
            if (!TextUtils.isEmpty(result.getGsid())) {
                User user = result.generateUser();
                user.setName(params.phone);
                AccountUtils.handleLoginSuccess(context, user);
            } else {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }
        // Reached on every branch, so the dialog opened in onPreExecute is closed after an error
        // as well.
        dismissDialog();
    }
}
