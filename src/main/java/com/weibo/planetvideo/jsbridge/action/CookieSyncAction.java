/*
 * Bridge action that makes sure the page gets a usable login cookie. It registers a browser event
 * listener first, then checks the login state. With a logged-in user and a valid, unexpired
 * cookie, it syncs the cookie and answers at once with the uid. With needForceUpdate, or with an
 * invalid cookie, it clears the stored cookie and leaves the answer to later browser events. When
 * no one is logged in, it routes to the login screen with FLAG_ACTIVITY_CLEAR_TOP, and the
 * listener later answers from event codes 1, 2 and 3.
 */
package com.weibo.planetvideo.jsbridge.action;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.AccountManager2;
import com.weibo.planetvideo.framework.account.model.CookieData;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.jsbridge.JSBridgeStatusCode;
import com.weibo.planetvideo.jsbridge.base.BaseBridgeAction;
import com.weibo.planetvideo.jsbridge.listener.BrowserEventListener;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;
import com.weibo.planetvideo.jsbridge.models.JsBridgeStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class CookieSyncAction extends BaseBridgeAction {

    private Dialog mPgDialog;

    @Override
    public void startAction(StatisticsActivity activity, JsBridgeRequest request) {
        // Registered before any check, so events raised after login or a cookie refresh can still
        // complete this request.
        addBrowserEventListener(new CookieBrowserEventListener(activity));
        // Navigation to login happens only when checkLoginValide returns false, which is exactly
        // when the login state is not 2.
        if (!checkLoginValide(activity, parseNeedForceUpdate(request.getParams()))
                && activity instanceof StatisticsContext) {
            Router.getInstance().build("login")
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigate(activity);
        }
    }

    /**
     * A parse failure or a missing key yields false, so malformed params behave like a normal
     * sync; for example {"needForceUpdate":true} yields true.
     */
    private boolean parseNeedForceUpdate(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            jsonObject = null;
        }
        if (jsonObject == null) {
            return false;
        }
        return jsonObject.optBoolean("needForceUpdate", false);
    }

    /**
     * Returns true whenever the login state is 2, even when the cookie was cleared and no result
     * has been set yet; in that case the request stays open until the listener answers.
     */
    private boolean checkLoginValide(StatisticsActivity activity, boolean needForceUpdate) {
        AccountManager accountManager = AppCore.getInstance().getService(AccountManager.class);
        // 2: 已登录
        if (accountManager.getLoginState() == 2) {
            User user = accountManager.getActiveUser();
            AppCore.getInstance().getContextProvider();
            if (needForceUpdate) {
                // A forced update discards the cookie without syncing and without answering here.
                AccountManager2.getInstance(activity).clearCookie(user);
            } else {
                if (isCookieValide(activity, user)) {
                    setAndSyncCookie(activity, user);
                    setResult(activity, user, true);
                } else {
                    AccountManager2.getInstance(activity).clearCookie(user);
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Both checks must pass; a missing cookie is invalid whatever isCookieExpired reports.
     */
    private boolean isCookieValide(StatisticsContext statisticsContext, User user) {
        CookieData cookieData = AccountManager2.getInstance(statisticsContext).getCookieData(user);
        boolean isExpired = AccountManager2.getInstance(statisticsContext).isCookieExpired(user);
        return cookieData != null && !isExpired;
    }

    /**
     * Every path ends in setResultAndFinish. A success without a non-empty uid is turned into an
     * internal error with the message "user is not valid!".
     */
    private void setResult(StatisticsActivity activity, User user, boolean success) {
        JsBridgeStatus status = new JsBridgeStatus();
        if (!success) {
            status.setCode(JSBridgeStatusCode.STATUS_CODE_INTERNAL_ERROR);
            status.setSuccess(true);
            status.setMessage("cookie loading failed!");
        } else {
            status.setCode(JSBridgeStatusCode.STATUS_CODE_OK);
            status.setSuccess(false);
            if (user != null && !TextUtils.isEmpty(user.getUid())) {
                JSONObject data = new JSONObject();
                try {
                    data.put("uid", user.getUid());
                    status.setData(data);
                } catch (JSONException e) {
                    status.setCode(JSBridgeStatusCode.STATUS_CODE_INTERNAL_ERROR);
                    status.setSuccess(true);
                    status.setMessage(e.getMessage());
                }

            } else {
                status.setCode(JSBridgeStatusCode.STATUS_CODE_INTERNAL_ERROR);
                status.setSuccess(true);
                status.setMessage("user is not valid!");
            }
        }
        setResultAndFinish(status);
    }

    private void setAndSyncCookie(StatisticsContext statisticsContext, User user) {
        AccountManager2.getInstance(statisticsContext).syncCookie(user);
    }

    /**
     * Keeps the activity that started the action, so results built from later events use the same
     * context.
     */
    private class CookieBrowserEventListener implements BrowserEventListener {

        private StatisticsActivity mActivity;

        public CookieBrowserEventListener(StatisticsActivity activity) {
            this.mActivity = activity;
        }

        /**
         * Event 1 cancels the request. Event 2 answers with the active user, or with a failure
         * when there is none. Event 3 fails. Other codes are ignored and leave the request open.
         */
        @Override
        public void onEvent(int eventCode, Bundle extra) {
            if (eventCode == 1) {
                setCancelledResult();
            } else if (eventCode == 2) {
                AccountManager accountManager = AppCore.getInstance().getService(AccountManager.class);
                User user = accountManager.getActiveUser();
                if (user != null) {
                    setResult(mActivity, user, true);
                }else{
                    setResult(mActivity, null, false);
                }

            } else if (eventCode == 3){
                setResult(mActivity, null, false);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onStateChanged(int state) {

        }
    }
}
