/*
 * Carries a token, its secret and an OAuth2 object, which Gson reads from the JSON key "oauth2.0".
 */
package com.weibo.planetvideo.framework.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OAuth implements Serializable {

    private static final long serialVersionUID = 4853648878241056594L;

    public String oauth_token_secret;
    public String oauth_token;
    @SerializedName("oauth2.0")
    public OAuth2 oauth2;

}
