/*
 * Carries an OAuth token and secret, plus an OAuth2 object that Gson reads from the JSON key
 * "oauth2.0".
 */
package com.weibo.planet.framework.account.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class OAuth implements Serializable {
	private static final long serialVersionUID = 4853648878241056594L;
	public String oauth_token;
	public String oauth_token_secret;
	
	@SerializedName("oauth2.0")
	public OAuth2 oauth2;
}
