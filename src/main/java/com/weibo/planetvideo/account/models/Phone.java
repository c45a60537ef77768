/*
 * Holds a phone number and a code read from a JSON object; a null object leaves both fields null,
 * while missing keys become empty strings through optString.
 */
package com.weibo.planetvideo.account.models;

import java.io.Serializable;

import org.json.JSONObject;

public class Phone implements Serializable {

    private String phone;
    private String code;

    public Phone(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        phone = jsonObject.optString("phone");
        code = jsonObject.optString("code");
    }

    public String getPhone() {
        return phone;
    }

    public String getCode() {
        return code;
    }
}
