/*
 * Holds a phone and code read with optString, so missing keys give empty strings, while a null
 * JSON object leaves both fields null.
 */
package com.weibo.planet.account.models;

import android.support.annotation.Keep;

import java.io.Serializable;

import org.json.JSONObject;

@Keep
public class Phone implements Serializable {

	private String phone;
	private String code;

	public Phone(JSONObject object) {
		if (object == null) {
			return;
		}

		this.phone = object.optString("phone");
		this.code = object.optString("code");

	}

	public String getPhone() {
		return this.phone;
	}

	public String getCode() {
		return this.code;
	}

}
