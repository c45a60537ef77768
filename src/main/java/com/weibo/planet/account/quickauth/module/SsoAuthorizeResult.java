/*
 * Holds the outcome of a single-sign-on authorization response, filled by initFromJsonObject from
 * a JSON root into app info, scope entries, token fields, uid and error fields. getOauth2
 * repackages the tokens into an OAuth2 model stamped with the current time. hasError combines the
 * parsed error code with an IOException that callers attach separately through
 * setWeiboIOException, and getmErrorMsg picks the better of the two error texts.
 */
package com.weibo.planet.account.quickauth.module;

import android.text.TextUtils;
import android.util.Pair;

import com.weibo.planet.framework.account.model.BaseModel;
import com.weibo.planet.framework.exception.WeiboParseException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SsoAuthorizeResult extends BaseModel implements Serializable {

	private static final long serialVersionUID = 2033061373043121659L;

	private String mAppName;
	private String mAppLogo;

	private String mRefreshToken;
	private String mAccessToken;
	private String mRemindIn;
	private String mExpiresIn;
	private String mUid;

	private String mError;
	private int mErrorCode;
	private String mErrorDesc;
	
	
	/**
	 * Never read from JSON; only setWeiboIOException sets it, and any non-null value makes
	 * hasError true.
	 */
	private IOException mWeiboIOException;
	/**
	 * Each pair is (name, desc) of one scope entry; stays null when "scope" is absent or an empty
	 * array.
	 */
	private List<Pair<String, String>> mScope;    
	
	public SsoAuthorizeResult(String content) throws WeiboParseException {
		super(content);
	}
	
	public SsoAuthorizeResult(JSONObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * The token fields are null if nothing has been parsed yet. issued_at is epoch seconds as
	 * text, e.g. 5500 ms gives "5"; expires copies expires_in unchanged.
	 */
	public com.weibo.planet.framework.account.model.OAuth2 getOauth2() {
		com.weibo.planet.framework.account.model.OAuth2 ret = new com.weibo.planet.framework.account.model.OAuth2();
		ret.issued_at = String.valueOf(System.currentTimeMillis() / 1000);
		ret.expires = this.mExpiresIn;
		ret.access_token = this.mAccessToken;
		ret.refresh_token = this.mRefreshToken;
		return ret;
	}

	@Override
	public BaseModel initFromJsonObject(JSONObject root) {
		// A null root returns null and leaves every field as it was.
		if (root == null) {
			return null;
		}

		JSONArray jsonScope = root.optJSONArray("scope");
		if (jsonScope != null && jsonScope.length() > 0) {
			mScope = new ArrayList<Pair<String, String>>();
			for (int i = 0; i < jsonScope.length(); i++) {
				JSONObject obj = jsonScope.optJSONObject(i);
				// Elements that are not objects are skipped, so the list can be shorter than the
				// array, or empty.
				if (obj != null) {
					String name = obj.optString("name", "");
					String desc = obj.optString("desc", "");
					Pair<String, String> p = new Pair<String, String>(name,desc);
					mScope.add(p);
				}
			}
		}
		JSONObject jsonAPP = root.optJSONObject("app");
		// Without an "app" object the app fields stay null, unlike the token fields below, which
		// default to "".
		if (jsonAPP != null) {
			mAppName = jsonAPP.optString("name", "");
			mAppLogo = jsonAPP.optString("logo", "");
		}

		// Missing keys become empty strings, not null, so callers can test emptiness instead of
		// null.
		mRefreshToken = root.optString("refresh_token", "");
		mAccessToken = root.optString("access_token", "");
		mRemindIn = root.optString("remind_in", "");
		mExpiresIn = root.optString("expires_in", "");
		mUid = root.optString("uid", "");

		mError = root.optString("error", "");
		// Defaults to 0, which hasError reads as success; a response carrying only "error" text
		// with no code is not reported as an error.
		mErrorCode = root.optInt("error_code", 0);
		mErrorDesc = root.optString("error_description", "");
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

	public boolean hasError() {
		return mErrorCode != 0 || mWeiboIOException != null;
	}

	public int getmErrorCode() {
		return mErrorCode;
	}

	/**
	 * Prefers error_description and falls back to error, which is "" after parsing when both keys
	 * are missing.
	 */
	public String getmErrorMsg() {
		if (!TextUtils.isEmpty(mErrorDesc)) {
			return mErrorDesc;
		}
		return mError;
	}

}
