/*
 * Holds the error fields of a server reply, filled by Gson through the SerializedName mappings or
 * built directly with valueOf. The code is kept as a string; getErorrCodeInt converts it on
 * demand, and isError and isWrongPassword classify it.
 */
package com.weibo.planetvideo.framework.common.network.base;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * 错误返回对象
 * {"error":{"errno":"-100","errmsg":"\u7528\u6237\u540d\u4e0d\u5b58\u5728"}}
 *
 */
public class ErrorMessage {
    private static final long serialVersionUID = -3520141581224797209L;
    private static final String ERROR_USER_OR_PASSWORD_WRONG = "101";
    @SerializedName("errno")
    private String errno;
    @SerializedName("errmsg")
    private String errmsg;
    @SerializedName("errtitle")
    private String errtitle;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("errurl")
    private String errurl;
    @SerializedName("okbtntext")
    private String okbtntext;
    @SerializedName("canclebtntext")
    private String canclebtntext;

    /**
     * Returns 0 when errno is null or not a decimal integer, because Integer.valueOf throws
     * NumberFormatException in both cases; for example "-100" gives -100 and "abc" gives 0.
     */
    public int getErorrCodeInt() {
        try {
            return Integer.valueOf(errno);
        } catch (NumberFormatException e) {
            return 0;
        }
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getErrorCode() {
        return errno;
    }

    public void setErrorCode(String errno) {
        this.errno = errno;
    }

    public String getErrorMessage() {
        return errmsg;
    }

    public void setErrorMessage(String errmsg) {
        this.errmsg = errmsg;
    }

    public boolean isError() {
        // An object counts as an error when either the code or the message is non-empty, so a
        // reply carrying only a message still qualifies.
        return !TextUtils.isEmpty(errno) || !TextUtils.isEmpty(errmsg);
    }

    public boolean isWrongPassword() {
        // Two codes mark a wrong user name or password: the constant "101" and the literal "-100";
        // any other code, including null, yields false.
        return ERROR_USER_OR_PASSWORD_WRONG.equals(errno) || "-100".equals(errno);
    }

    public String phone_list;
    public String phone;

    public String retcode;
    public String code;

    //错误返回中的 annotations 字段
    @SerializedName("annotations")
    public JsonObject accessCode;

    public int isjump;
    public int msgverify;


    public static ErrorMessage valueOf(int errno, String errmsg) {
        ErrorMessage errorMessage = new ErrorMessage();
        // The int is stored in string form, so valueOf(-100, msg) makes isWrongPassword return
        // true.
        errorMessage.errno = "" + errno;
        errorMessage.errmsg = errmsg;
        return errorMessage;
    }

    @Override
    public String toString() {
        return "errno:" + errno + ", errmsg:" + errmsg + ", msgverify:" + msgverify + ", phonelist:" + phone_list + ", phone:" + phone + ", code:" + code + ", retcode:" + retcode + ", errurl:" + errurl;
    }
}
