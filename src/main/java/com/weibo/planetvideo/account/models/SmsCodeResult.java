/*
 * Gson-parsed result of sending an SMS verification code, with the parser chosen through the
 * @Parser annotation. Besides the send flag, phone and message, it can carry login data, which
 * generateUser turns into a User.
 */
package com.weibo.planetvideo.account.models;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.account.model.CookieData;
import com.weibo.planetvideo.framework.account.model.OAuth;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.common.network.base.GsonResultParser;
import com.weibo.planetvideo.framework.common.network.parser.Parser;

import java.io.Serializable;

/**
 * 发送短信验证码结果数据实体
 */
@Parser(GsonResultParser.class)
public class SmsCodeResult implements Serializable, Cloneable {

    private static final long serialVersionUID = 5552514694583075375L;
    /**
     * Set from the JSON key "sendsms"; Gson also maps the other unannotated fields by their own
     * names.
     */
    private boolean sendsms;
    private String phone;
    private String msg;
    private String uid;
    private String number;
    private String nick;
    private String gsid;
    @SerializedName("oauth")
    private OAuth oauth;
    private CookieData cookie;
    private String cfrom;

    public boolean isSentSMS() {
        return sendsms;
    }

    public String getPhone() {
        return phone;
    }

    public String getMessage() {
        return msg;
    }

    public String getNumber() {
        return number;
    }

    public String getUid() {
        return uid;
    }

    public String getGsid() {
        return gsid;
    }

    /**
     * Builds a new User on each call, using nick as the screen name. The three OAuth fields are
     * copied only when oauth is present, and the cookie is copied even when it is null.
     */
    public User generateUser() {
        User user = new User();

        user.setGsid(gsid);
        user.setUid(uid);
        user.setScreen_name(nick);

        if (oauth != null) {
            user.setOauth2(oauth.oauth2);
            user.setOauth_token(oauth.oauth_token);
            user.setOauth_token_secret(oauth.oauth_token_secret);
        }

        user.setCookie(cookie);

        return user;
    }

    public String getCFrom() {
        return cfrom;
    }

}
