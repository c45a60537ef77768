/*
 * Holds a server response from the register, verify and login calls, filled by GsonResultParser as
 * the Parser annotation says. Fields map by their own names except follow_scheme, oauth and
 * sendsms, which use SerializedName. @Keep stops shrinking from renaming fields that Gson matches
 * by reflection. generateUser turns the session fields into a framework User.
 */
package com.weibo.planet.account.models;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.weibo.planet.framework.account.model.CookieData;
import com.weibo.planet.framework.account.model.OAuth;
import com.weibo.planet.framework.account.model.User;
import com.weibo.planet.framework.common.network.base.GsonResultParser;
import com.weibo.planet.framework.common.network.parser.Parser;

import java.io.Serializable;

@Keep
@Parser(GsonResultParser.class)
public class NewRegistResult implements Serializable, Cloneable {

    private static final long serialVersionUID = 5552514694583075375L;

    private String phone;
    private String number;
    private String msg;
    private boolean isPasswd;
    private String nick;
    private String uid;
    private String gsid;
    private String account;
    /**
     * Read by the activity after mode 0 verification and stored as follow_scheme.
     */
    @SerializedName("follow_scheme")
    private String followScheme;
    private String cfrom;
    @SerializedName("oauth")
    private OAuth oauth;
    private CookieData cookie;
    /**
     * Maps the JSON key sendsms; isSentSMS reads it back.
     */
    @SerializedName("sendsms")
    private boolean sendSms;

    // "grey": 1, //是否开灰度
    private int grey;

    
    public boolean isSentSMS() {
        return sendSms;
    }

    public static final String CHANGE_PWD_BIND = "binding";
    public static final String CHANGE_PWD_REGIST = "user";

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns the msg field, which the activity shows as a toast after a resend.
     */
    public String getMessage() {
        return msg;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;

    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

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

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
    
    /**
     * True only when grey is exactly 1; an absent value stays 0 and gives false.
     */
    public boolean enableGrey() {
        return grey == 1;
    }

    public boolean getPasswdState() {
        return isPasswd;
    }
    
    /**
     * Copies gsid, uid, nick as the screen name, and cookie. The oauth2 and token fields are set
     * only when oauth is present; otherwise the User keeps its defaults.
     */
    public User generateUser() {
        User mUserInfo = new User();
        mUserInfo.setGsid(gsid);
        mUserInfo.setUid(uid);
        mUserInfo.setScreen_name(nick);
        mUserInfo.setCookie(cookie);
        if (oauth != null) {
            mUserInfo.setOauth2(oauth.oauth2);
            mUserInfo.setOauth_token(oauth.oauth_token);
            mUserInfo.setOauth_token_secret(oauth.oauth_token_secret);
        }
        
        return mUserInfo;
    }


    public String getFollowScheme() {
        return followScheme;
    }

    public void setFollowScheme(String scheme) {
        this.followScheme = scheme;
    }

    public String getCfrom() {
        return cfrom;
    }

    public void setCfrom(String cfrom) {
        this.cfrom = cfrom;
    }

    public OAuth getOauth() {
        return oauth;
    }

    public void setOauth(OAuth oauth) {
        this.oauth = oauth;
    }

    public CookieData getCookie() {
        return cookie;
    }

    public void setCookie(CookieData cookie) {
        this.cookie = cookie;
    }

}
