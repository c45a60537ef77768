/*
 * Handles a bridge request that logs in with an ALT token. startAction reads alt and thirdRegist
 * from the JSON params, checks them and the activity, then starts a LoginTask with this object as
 * its callback. The task answers through handleLoginTaskError or the two onLoginSuccess callbacks.
 * The UI-thread callback either stores the returned goto scheme and opens the fill-info screen, or
 * finishes with an OK status. Each of those outcomes also posts a UserResultEvent on
 * MainThreadBus, and a request that arrives while the task is RUNNING is dropped without a result.
 */
package com.weibo.planetvideo.jsbridge.action;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.event.UserResultEvent;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.jsbridge.JSBridgeStatusCode;
import com.weibo.planetvideo.jsbridge.base.BaseBridgeAction;
import com.weibo.planetvideo.jsbridge.login.LoginTask;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;
import com.weibo.planetvideo.jsbridge.models.JsBridgeStatus;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

/**
 * 通过 ALT 登录。
 * <p>
 * 所需参数：{@code alt String required, thirdregist boolean optional}
 */
public class LoginWithALTAction extends BaseBridgeAction implements LoginTask.LoginCallback {

    /**
     * Stays null when params are empty or not valid JSON, and optString gives "" when the "alt"
     * key is absent; startAction's emptiness check rejects both cases.
     */
    private String alt;
    /**
     * Once parsing runs this is always set, because optBoolean gives false when "thirdregist" is
     * missing; it stays null only when params were empty or unparsable.
     */
    private Boolean thirdRegist;
    /**
     * Held weakly so the pending task does not keep the activity alive; the success callback
     * checks get() before each use.
     */
    private WeakReference<StatisticsActivity> mActivity;
    private LoginTask mLoginTask;

    @Override
    protected void startAction(StatisticsActivity activity, JsBridgeRequest request) {
        parseALT(request.getParams());
        // A missing ALT is reported before the activity check, and both failures use the
        // MISSING_PARAMS code.
        if (TextUtils.isEmpty(alt)) {
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_MISSING_PARAMS, "Error:ALT is null.");
            return;
        }

        if (activity == null || !(activity instanceof StatisticsActivity)) {
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_MISSING_PARAMS, "Error:Make sure the Activity is com.weibo.planetvideo.framework.base.BaseActivity");
            return;
        }

        // Returning here sets no result, and mLoginTask is not replaced, so the running task keeps
        // reporting to this same action.
        if (isLoginTaskRunning()) {
            return;        // 正在执行登录任务，直接返回
        }
        mActivity = new WeakReference<StatisticsActivity>(activity);
        // Only a RejectedExecutionException from starting the task becomes INTERNAL_ERROR; any
        // other exception propagates to the caller.
        try {
            LoginTask.LoginParams params = new LoginTask.LoginParams();
            params.alt = alt;
            params.thirdRegist = thirdRegist;

            mLoginTask = new LoginTask(activity, this, params);
            mLoginTask.runTask();

        } catch (RejectedExecutionException e) {
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_INTERNAL_ERROR, "Error:Some exceptions occured in LoginTask.");
        }
    }

    private void parseALT(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            alt = jsonObject.optString("alt");
            thirdRegist = jsonObject.optBoolean("thirdregist");
        } catch (Exception e) {
        }
    }

    private boolean isLoginTaskRunning() {
        return (mLoginTask != null && mLoginTask.getStatus() == ExtendedAsyncTask.Status.RUNNING);
    }

    @Override
    public void handleLoginTaskError(Throwable throwable) {
        // The throwable's message goes to the page under SERVICE_FORBIDDEN, then the event is
        // posted with loginSuccess false.
        setFailureResult(JSBridgeStatusCode.STATUS_CODE_SERVICE_FORBIDDEN, "Error:" + throwable.getMessage());
        setLoginResultEvent(false, null, throwable);
    }

    @Override
    public void onLoginSuccessInUIThread(User user) {
        String gotoScheme = user.getGoto_scheme();

        // Both a non-empty goto scheme and a still-live activity are needed; otherwise the else
        // branch answers the page directly.
        if (!TextUtils.isEmpty(gotoScheme) && mActivity != null && mActivity.get() != null) {
            LogUtils.i("jdoe", "login alt result goto_scheme:" + gotoScheme);
            SharedPreferences pref = mActivity.get().getSharedPreferences("com.sina.weibo.lighting.action.account_new", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("follow_scheme", gotoScheme);
            // commit() writes synchronously, so "follow_scheme" is stored before the fill-info
            // activity starts.
            editor.commit();
            LogUtils.i("jdoe", "verify start fillinfo");
            // The target activity is named by a string inside this app's package, so renaming that
            // class is not caught at compile time.
            Intent lightIntent = new Intent().setClassName(getActivity().getPackageName(), "com.sina.weibo.lightning.account.NewFillUserInfoActivity");
            lightIntent.putExtra("from", getClass().getCanonicalName());
            mActivity.get().startActivity(lightIntent);
            // The "sms_first_login" flag is cleared asynchronously with apply(), after the launch.
            pref.edit().putBoolean("sms_first_login", false).apply();
            LogUtils.i("jdoe", "verify end fillinfo");
            // This branch ends the action through finish() without setting a JsBridgeStatus,
            // unlike the else branch.
            finish();
            setLoginResultEvent(true, user, null);
        } else {
            // The page gets code OK with success false, and the event is still posted as a
            // successful login.
            JsBridgeStatus jsBridgeStatus = new JsBridgeStatus();
            jsBridgeStatus.setCode(JSBridgeStatusCode.STATUS_CODE_OK);
            jsBridgeStatus.setSuccess(false);
            setResultAndFinish(jsBridgeStatus);
            setLoginResultEvent(true, user, null);
        }
    }

    /**
     * Subscribers on MainThreadBus receive the user and any throwable from either callback path.
     */
    void setLoginResultEvent(boolean loginSuccess, User user, Throwable throwable) {
        MainThreadBus.getInstance().post(new UserResultEvent(loginSuccess, user, throwable));
    }

    @Override
    public void onLoginSuccessInWorkThread(User user) {
        if (mActivity != null && mActivity.get() != null && user != null) {
            if (TextUtils.isEmpty(user.getGsid())) {
            }
        }
    }
}
