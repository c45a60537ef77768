/*
 * Account record holding identifiers, session values, a cookie set and OAuth tokens. Access token,
 * expiry and issue time live in a nested OAuth2 object: the setters create it when it is absent,
 * and the getters return "" in that case. isValid and getPassbook both depend on uid.
 */
package com.weibo.planet.framework.account.model;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.weibo.planet.framework.account.PassbookProvider;
import com.weibo.planet.framework.common.network.base.GsonResultParser;
import com.weibo.planet.framework.common.network.parser.Parser;

import java.io.Serializable;

@Parser(GsonResultParser.class)
@Keep
public class User implements PassbookProvider, Serializable, Cloneable {
	/**
	 * Values for userType; a new User starts as TYPE_COMMON.
	 */
	public static final int TYPE_COMMON = 0;
	public static final int TYPE_VISITOR = 1;

	/**
	 * Values for userState; a new User starts as STATE_NORMAL.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_ACTIVE = 1;

	public String pass;

	private String uid;
	private String gsid;
	private String goto_scheme;
	private String fastregist_callback_scheme;
	private String aid;
	private String name;
	private String screen_name;
	private int userState = STATE_NORMAL;
	private int userType = TYPE_COMMON;

	private CookieData cookie;
	private String oauth_token;
	private String oauth_token_secret;
    /**
     * Gson maps this field to the JSON key "oauth2.0", the same key used in OAuth.
     */
    @SerializedName("oauth2.0")
	private OAuth2 oauth2;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGsid() {
		return gsid;
	}

    public void setGsid(String gsid) {
        this.gsid = gsid;
    }

	public String getGoto_scheme() {
		return goto_scheme;
	}

    public void setGoto_scheme(String goto_scheme) {
        this.goto_scheme = goto_scheme;
    }

	public String getFastregist_callback_scheme() {
		return fastregist_callback_scheme;
	}

    public void setFastregist_callback_scheme(String fastregist_callback_scheme) {
        this.fastregist_callback_scheme = fastregist_callback_scheme;
    }

	public String getAid() {
		return aid;
	}

    public void setAid(String aid) {
        this.aid = aid;
    }

	public String getName() {
		return name;
	}

    public void setName(String name) {
        this.name = name;
    }

	public String getScreen_name() {
		return screen_name;
	}

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

	public int getUserState() {
		return userState;
	}

    public void setUserState(int userState) {
        this.userState = userState;
    }

	public int getUserType() {
		return userType;
	}

    public void setUserType(int userType) {
        this.userType = userType;
    }

	public CookieData getCookie() {
        return cookie;
    }

    public void setCookie(CookieData cookie) {
        this.cookie = cookie;
    }

	/**
	 * Checks only that uid is non-null and non-empty; tokens and gsid are not examined.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(uid);
	}

    public String getOauth_token() {
        return oauth_token;
    }

    public void setOauth_token(String oauth_token) {
        this.oauth_token = oauth_token;
    }

    public String getOauth_token_secret() {
        return oauth_token_secret;
    }

    public void setOauth_token_secret(String oauth_token_secret) {
        this.oauth_token_secret = oauth_token_secret;
    }

    /**
     * Returns "" only when there is no OAuth2 object; an existing object with no token set yields
     * null.
     */
    public String getAccessToken() {
        if(oauth2 == null) {
            return "";
        }
        return oauth2.access_token;
    }

    /**
     * Like setExpires, this creates oauth2 on demand so the token is kept.
     */
    public void setAccessToken(String access_token) {
        if(oauth2 == null) {
            oauth2 = new OAuth2();
        }
        oauth2.access_token = access_token;
    }

    public String getExpires() {
        if(oauth2 == null) {
            return "";
        }
        return oauth2.expires;
    }

    /**
     * Whichever of setAccessToken, setExpires or setIssued_at runs first allocates oauth2, and
     * later calls fill that same object.
     */
    public void setExpires(String expires) {
        if(oauth2 == null) {
            oauth2 = new OAuth2();
        }
        oauth2.expires = expires;
    }

    public String getIssued_at() {
        if(oauth2 == null) {
            return "";
        }
        return oauth2.issued_at;
    }

    public void setIssued_at(String issued_at) {
        if(oauth2 == null) {
            oauth2 = new OAuth2();
        }
        oauth2.issued_at = issued_at;
    }

    public OAuth2 getOauth2() {
        return oauth2;
    }

    public void setOauth2(OAuth2 oauth2) {
        this.oauth2 = oauth2;
    }

    /**
     * The output includes gsid and the access token but leaves out pass.
     */
    @Override
	public String toString() {
		return "aid:" + aid + ", name:" + name + ", uid:" + uid + ", gsid:"
				+ gsid + ", userstate:" + userState + ", oauth2 token:" + getAccessToken();
	}

    /**
     * Copies by field assignment rather than Object.clone. The copy and the original share the
     * same CookieData and OAuth2 objects, so setAccessToken on the copy also changes the
     * original's token when oauth2 already exists.
     */
    public User cloneSafe() {
        User user = new User();
        user.uid = uid;
        user.gsid = gsid;
        user.aid = aid;
        user.name = name;
        user.pass = pass;
        user.screen_name = screen_name;
        user.userState = userState;
        user.userType = userType;
        user.cookie = cookie;
        user.oauth_token = oauth_token;
        user.oauth_token_secret = oauth_token_secret;
        user.oauth2 = oauth2;
        return user;
    }

    /**
     * Uses the same null-or-empty test on uid as isValid.
     */
    @Override
    public String getPassbook() {
        // falls back to a fixed passbook when no uid is set
        return (uid != null && !"".equals(uid))
                ? uid
                : "10000";
    }
}
