/*
 * Holds the result of a quick-login authorization request: app name and logo, scope
 * name/description pairs, token fields and error fields, plus any network IOException that was
 * attached. initFromJsonObject fills these from a JSON object, and the two constructors pass the
 * raw string or object to the base model. hasError and getmErrorMsg turn the error fields into a
 * yes/no answer and a message. getOauth2 copies the token fields into a new OAuth2 that is stamped
 * with the current time.
 */
package com.weibo.planetvideo.account.quickauth.module;

import android.text.TextUtils;
import android.util.Pair;

import com.weibo.planetvideo.framework.account.model.BaseAuthModel;
import com.weibo.planetvideo.framework.account.model.OAuth2;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快速登录授权结果响应
 */
public class SsoAuthorizeResult extends BaseAuthModel implements Serializable {

    private static final long serialVersionUID = 2033061373043121659L;
    /** 应用名称*/
    private String mAppName;
    /** 应用icon*/
    private String mAppLogo;
    /** 应用scope*/
    private List<Pair<String, String>> mScope;

    /** 成功获取到快速授权需要的 参数 */
    private String mRefreshToken;
    private String mAccessToken;
    private String mRemindIn;
    private String mExpiresIn;
    private String mUid;

    /** 获取授权失败 错误信息*/
    private String mError;
    private int mErrorCode;
    private String mErrorDesc;

    /** 网络异常信息*/
    private IOException mWeiboIOException;

    public SsoAuthorizeResult(String data) {
        super(data);
    }

    public SsoAuthorizeResult(JSONObject json) {
        super(json);
    }

    public OAuth2 getOauth2() {
        // issued_at is whole seconds since the epoch, kept as a string. For example, 123456789 ms
        // becomes "123456". expires is the raw expires_in string, not converted. remind_in and uid
        // are not carried over.
        OAuth2 token = new OAuth2();
        token.issued_at = System.currentTimeMillis()/1000 + "";
        token.expires = mExpiresIn;
        token.access_token = mAccessToken;
        token.refresh_token = mRefreshToken;
        return token;
    }

    @Override
    public BaseAuthModel initFromJsonObject(final JSONObject jsonObject) {

        // A null input returns null rather than this, and no fields change.
        if (jsonObject == null)
            return null;

        JSONArray scopeArray = jsonObject.optJSONArray("scope");
        // When "scope" is missing or empty, mScope keeps its old value, which is null on a fresh
        // object. Entries that are not objects are skipped, and a missing name or desc becomes "".
        if (scopeArray != null && scopeArray.length()>0) {

            mScope = new ArrayList<>();

            for (int i = 0; i < scopeArray.length(); i++) {
                JSONObject scopeObj = scopeArray.optJSONObject(i);
                if (null == scopeObj) continue;

                String name = scopeObj.optString("name", "");
                String desc = scopeObj.optString("desc", "");
                Pair<String, String> pair = new Pair<>(name, desc);
                mScope.add(pair);
            }
        }

        JSONObject appObj = jsonObject.optJSONObject("app");
        // Without an "app" object, mAppName and mAppLogo stay null. The token and error fields
        // below fall back to "" or 0 instead.
        if (appObj != null) {
            mAppName = appObj.optString("name", "");
            mAppLogo = appObj.optString("logo", "");
        }

        mRefreshToken = jsonObject.optString("refresh_token", "");
        mAccessToken = jsonObject.optString("access_token", "");
        mRemindIn = jsonObject.optString("remind_in", "");
        mExpiresIn = jsonObject.optString("expires_in", "");
        mUid = jsonObject.optString("uid", "");

        mError = jsonObject.optString("error", "");
        // A missing error_code gives 0, which hasError treats as no error.
        mErrorCode = jsonObject.optInt("error_code", 0);
        mErrorDesc = jsonObject.optString("error_description", "");

        return this;
    }

    public IOException getWeiboIOException() {
        return mWeiboIOException;
    }

    public void setWeiboIOException(IOException mWeiboIOException) {
        this.mWeiboIOException = mWeiboIOException;
    }

    public List<Pair<String, String>> getmScope() {
        return mScope;
    }

    public void setmScope(List<Pair<String, String>> mScope) {
        this.mScope = mScope;
    }

    public String getmAppName() {
        return mAppName;
    }

    public String getmAppLogo() {
        return mAppLogo;
    }

    public String getmRefreshToken() {
        return mRefreshToken;
    }

    public String getmAccessToken() {
        return mAccessToken;
    }

    public String getmRemindIn() {
        return mRemindIn;
    }

    public String getmExpiresIn() {
        return mExpiresIn;
    }

    public String getmUid() {
        return mUid;
    }

    /**
     * Only a non-zero error code or an attached IOException counts. An "error" string with code 0
     * does not.
     */
    public boolean hasError() {
        return 0 != mErrorCode || null != mWeiboIOException;
    }

    public int getmErrorCode() {
        return mErrorCode;
    }

    public String getmErrorMsg() {
        // Prefers error_description and falls back to error. After parsing, both are at least "".
        if (!TextUtils.isEmpty(mErrorDesc)) {
            return mErrorDesc;
        } else {
            return mError;
        }
    }
}
