/*
 * Models an account: its identifiers, display fields, cookie data and tokens, parsed from JSON
 * through GsonResultParser and stored column by column by UserDaoImpl. The gsid is kept in an
 * enciphered form: setGsid enciphers values that start with "_", getDecryptGsid deciphers stored
 * values that do not, and getGsid returns the stored form as is. The OAuth2 accessors treat a
 * missing oauth2 object as empty on read and create it on write. getPassbook and isValid both
 * depend only on uid.
 */
package com.weibo.planetvideo.framework.account.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sina.weibo.security.DesCipher;
import com.weibo.planetvideo.framework.account.PassbookProvider;
import com.weibo.planetvideo.framework.common.network.base.GsonResultParser;
import com.weibo.planetvideo.framework.common.network.parser.Parser;

import java.io.Serializable;

/**
 * 该类不要混淆
 */
@Parser(GsonResultParser.class)
public class User implements PassbookProvider, Serializable, Cloneable {

    /**
     * Public, so UserDaoImpl reads and writes it directly; cloneSafe copies it, and toString
     * leaves it out.
     */
    public String pass;

    private String uid;// 用户uid
    private String gsid;
    private String goto_scheme;
    private String fastregist_callback_scheme;
    private String aid;

    private String name;
    private String screen_name;
    private String portrait_url;
    private String userInfoStr;
    /**
     * Gson fills this from the JSON key "user". It has no database column, so a User loaded by
     * UserDaoImpl has it null, while userInfoStr survives.
     */
    @SerializedName("user")
    private JsonObject userInfo;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_ACTIVE = 1;

    public static final int TYPE_COMMON = 0;
    public static final int TYPE_VISITOR = 1;

    /**
     * A new User starts with state 0 and type 0 until these are set.
     */
    private int userState = STATE_NORMAL;
    private int userType = TYPE_COMMON;

    private CookieData cookie;
    private String oauth_token;
    private String oauth_token_secret;
    @SerializedName("oauth2.0")
    private OAuth2 oauth2;

    /**
     * Each User builds its own cipher instance, which setGsid and getDecryptGsid both use.
     */
    DesCipher des = new DesCipher();

    /**
     * Also has no database column, so it is lost when a User is stored and reloaded.
     */
    @Keep
    private String interestScheme;

    @Keep
    public User() {

    }

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param uid 要设置的 uid
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @return the gsid
     */
    public String getDecryptGsid() {
        // A stored value without the "_" prefix is taken as ciphertext and deciphered. Empty, null
        // or "_"-prefixed values are returned unchanged.
        if (!TextUtils.isEmpty(gsid) && !gsid.startsWith("_")) {
            return des.decrypt(gsid);
        }
        return gsid;
    }

    /**
     * 注意！！！禁止使用该函数。请使用getDecryptGsid()
     */
    @Deprecated
    public String getGsid() {
        return gsid;
    }

    /**
     * @param gsid the gsid to set
     */
    public void setGsid(String gsid) {
        // Only "_"-prefixed input is enciphered, e.g. "_abc" is stored as des.encrypt("_abc"). Any
        // other input, including a value read back from the database, is stored as given.
        if (!TextUtils.isEmpty(gsid) && gsid.startsWith("_")) {
            this.gsid = des.encrypt(gsid);
        } else {
            this.gsid = gsid;
        }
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

    public String getPortrait_url() {
        return portrait_url;
    }

    public void setPortrait_url(String portrait_url) {
        this.portrait_url = portrait_url;
    }

    public String getUserInfoStr() {
        return userInfoStr;
    }

    public void setUserInfoStr(String userInfoStr) {
        this.userInfoStr = userInfoStr;
    }

    public JsonObject getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(JsonObject userInfo) {
        this.userInfo = userInfo;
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
     * 判断当前user是否可用
     *
     * @return true:可用 false：不可用
     */
    public boolean isValid() {
        // Only uid is checked, so a User with a uid but no gsid or token still counts as valid.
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

    public String getAccessToken() {
        // The empty string comes back only when oauth2 is absent; an oauth2 with no token yields
        // null. getExpires and getIssued_at behave the same way.
        return oauth2 == null ? "" : oauth2.access_token;
    }

    /**
     * Like setExpires and setIssued_at, this creates oauth2 on demand so the token is kept.
     */
    public void setAccessToken(String token) {
        if (oauth2 == null) {
            oauth2 = new OAuth2();
        }
        oauth2.access_token = token;
    }

    public String getExpires() {
        return oauth2 == null ? "" : oauth2.expires;
    }

    public void setExpires(String expires) {
        if (oauth2 == null) {
            oauth2 = new OAuth2();
        }
        oauth2.expires = expires;
    }

    public String getIssued_at() {
        return oauth2 == null ? "" : oauth2.issued_at;
    }

    public void setIssued_at(String issued_at) {
        if (oauth2 == null) {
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

    @Keep
    public String getInterestScheme() {
        return interestScheme;
    }

    @Keep
    public void setInterestScheme(String interestScheme) {
        this.interestScheme = interestScheme;
    }

    @Override
    public String toString() {
        // gsid appears here in its stored form, not deciphered.
        return "aid:" + aid + ", name:" + name + ", uid:" + uid + ", gsid:" + gsid
                + ", userstate:" + userState + ", oauth2 token:" + getAccessToken();
    }

    public User cloneSafe() {
        // This is a shallow copy. cookie, userInfo and oauth2 are shared with the original, and
        // gsid is copied in stored form without passing through setGsid. goto_scheme,
        // fastregist_callback_scheme and interestScheme are not copied and stay null, and the copy
        // builds its own cipher.
        User user = new User();
        user.uid = uid;
        user.gsid = gsid;
        user.aid = aid;
        user.name = name;
        user.pass = pass;
        user.screen_name = screen_name;
        user.portrait_url = portrait_url;
        user.userInfoStr = userInfoStr;
        user.userInfo = userInfo;
        user.userState = userState;
        user.userType = userType;
        user.cookie = cookie;
        user.oauth_token = oauth_token;
        user.oauth_token_secret = oauth_token_secret;
        user.oauth2 = oauth2;
        return user;
    }

    @Override
    public String getPassbook() {
        // With a null or empty uid, the fixed string "10000" is returned; otherwise the uid itself
        // is returned.
        if (uid == null || "".equals(uid)) {
            return "10000";
        }
        return uid;
    }
}
