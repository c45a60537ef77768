/*
 * Bridge action that fetches the full user info through AccountManager with
 * fetchFullUserInfo(false) and returns six of its fields to the page. A null result gives a
 * no-result failure, and any Throwable from the call gives an internal error. On success the page
 * gets an OK status whose data maps id, screen_name, description, gender, avatar_large and
 * avatar_hd.
 */
package com.weibo.planetvideo.jsbridge.action;

import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.jsbridge.JSBridgeStatusCode;
import com.weibo.planetvideo.jsbridge.base.BaseBridgeAction;
import com.weibo.planetvideo.jsbridge.models.JsBridgeRequest;
import com.weibo.planetvideo.jsbridge.models.JsBridgeStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息，结果的 data 为 {
 *   "id": "",
 *   "screen_name": "",
 *   "description": "",
 *   "gender": "",
 *   "avatar_large": "",
 *   "avatar_hd": ""
 * }
 */
public class GetUserInfoAction extends BaseBridgeAction {

    @Override
    protected void startAction(StatisticsActivity activity, JsBridgeRequest request) {
        UserInfo jsonUserInfo = null;
        AccountManager accountManager = AppCore.getInstance().getService(AccountManager.class);
        try {
            // The call returns its value directly, so the reply is set before startAction returns;
            // LoginTask calls the same method with true after a login.
            jsonUserInfo = accountManager.fetchFullUserInfo(false);

            if (jsonUserInfo != null) {
                setSuccessResult(jsonUserInfo);
            } else {
                setFailureResult(JSBridgeStatusCode.STATUS_CODE_NO_RESULT, "jsonUserInfo == null");
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // String.valueOf gives the throwable's class name and message as the failure text.
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_INTERNAL_ERROR, String.valueOf(throwable));
        }
    }

    private void setSuccessResult(UserInfo userInfo) {
        JsBridgeStatus status = new JsBridgeStatus();
        status.setCode(JSBridgeStatusCode.STATUS_CODE_OK);
        status.setSuccess(false);
        JSONObject data = new JSONObject();
        try {
            data.put("id", userInfo.getUid());
            data.put("screen_name", userInfo.getScreen_name());
            data.put("description", userInfo.getDescription());
            data.put("gender", userInfo.getGender());
            data.put("avatar_large", userInfo.getAvatar_large());
            data.put("avatar_hd", userInfo.getAvatar_hd());
        } catch (JSONException e) {
            // A put failure sets a failure and returns early, so no OK status is finished for this
            // request.
            e.printStackTrace();
            setFailureResult(JSBridgeStatusCode.STATUS_CODE_INTERNAL_ERROR, e);
            return;
        }
        status.setData(data);
        setResultAndFinish(status);
    }
}
