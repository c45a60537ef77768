/*
 * Holds an error response from a network call: code, message, title, URL and public verification
 * and phone fields. parse builds an instance from JSON and keeps it only when errno or errmsg is
 * non-empty, so every instance it returns satisfies isError. Only errno, errmsg, errtitle and
 * errurl are filled by parse; the other fields stay null or 0.
 */
package com.sina.wbs.common.network.impl;

import android.text.TextUtils;

import com.sina.wbs.common.exception.ParseException;

import java.io.Serializable;

import org.json.JSONObject;

public class ErrorMessage implements Serializable {
    private static final long serialVersionUID = -3520141581224797209L;
    private static final String ERROR_USER_OR_PASSWORD_WRONG = "101"; // 用户名或密码错误
    private String errno;
    private String errmsg;
    private String errtitle;
    private String canclebtntext;
    private String okbtntext;
    private String mobile;
    private String errurl;
    
    public String getErrorCode() {
		return errno;
	}

	public void setErrorCode(String errorCode) {
		this.errno = errorCode;
	}

	public String getErrorMessage() {
		return errmsg;
	}

	public void setErrorMessage(String errorMessage) {
		this.errmsg = errorMessage;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
    public String getErrtitle() {
		return errtitle;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public String getErrurl() {
		return errurl;
	}

	public String getOkbtntext() {
		return okbtntext;
	}

	public String getCanclebtntext() {
		return canclebtntext;
	}

	public int msgverify;
    public String phone_list;
    public String phone;
    public String retcode;
    public String code;
    public int isjump;

	/**
	 * TextUtils.isEmpty treats null and "" alike, so a fresh instance and a parse whose keys were
	 * missing (optString yields "") both count as no error.
	 */
	public boolean isError() {
        return !TextUtils.isEmpty(errno) || !TextUtils.isEmpty(errmsg);
    }
	
	public boolean isWrongPassword() {
		// Either "101" or "-100" counts as a wrong user name or password; a null errno gives
		// false.
		return ERROR_USER_OR_PASSWORD_WRONG.equals(errno) || "-100".equals(errno);
	}

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // errtitle, the button texts, mobile and isjump are left out of this text.
        builder.append("errno").append(":").append(errno)
                .append(", ").append("errmsg").append(":").append(errmsg)
                .append(", ").append("msgverify").append(":").append(msgverify)
                .append(", ").append("phonelist").append(":").append(phone_list)
                .append(", ").append("phone").append(":").append(phone)
                .append(", ").append("code").append(":").append(code)
                .append(", ").append("retcode").append(":").append(retcode)
                .append(", ").append("errurl").append(":").append(errurl);
        return builder.toString();
    }

    public static ErrorMessage parse(String responseString) throws ParseException {
        try {
            JSONObject jo = new JSONObject(responseString);
            ErrorMessage errorMessage = new ErrorMessage();
            errorMessage.errno = jo.optString("errno");
            errorMessage.errmsg = jo.optString("errmsg");
            if (!errorMessage.isError()) {
                // This ParseException is caught below and wrapped in another ParseException, as is
                // a JSONException from malformed input, so callers get a ParseException for every
                // failure caught here.
                throw new ParseException("no errno or errmsg, not error");
            }
            errorMessage.errtitle = jo.optString("errtitle");
            errorMessage.errurl = jo.optString("errurl");
            return errorMessage;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

}
