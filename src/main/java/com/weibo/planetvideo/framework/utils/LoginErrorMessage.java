/*
 * Maps a numeric login error code, given as text, to a Chinese message for the user. Unknown or
 * non-numeric codes return null, and 1000 returns an empty string.
 */
package com.weibo.planetvideo.framework.utils;

public class LoginErrorMessage {
    public static String getLoginErrorMessage(String err) {
        String msg = null;
        int errno;
        try {
            errno = Integer.parseInt(err);
        } catch (Exception e) {
            // A non-numeric code becomes -1, which no case matches, so the result is null.
            errno = -1;
        }
        switch (errno) {
            case 1000:
                msg = "";
                break;
            case 1023:
                msg = "验证码无效，请重新输入";
                break;
            case 1024:
                msg = "验证码失效，请重新输入";
                break;
            case 1025:
                msg = "验证码获取失败，请重新获取";
                break;
            case 1030:
                msg = "验证码已发送";
                break;
            case 1008:
                msg = "用户信息不存在，请重新登录";
                break;
            // Codes 1001 to 1004 fall through to one shared message.
            case 1004:
            case 1003:
            case 1002:
            case 1001:
                msg = "用户信息失效，请重新登录";
                break;
            case 1027:
                msg = "用户信息不存在，请重试";
                break;
            case 1026:
                msg = "用户信息失效，请重试";
                break;
            case 1028:
                msg = "重复操作，请稍后";
                break;
            case 1010:
                msg = "登录失败，请重新登录";
                break;
            case 1009:
                msg = "重复绑定";
                break;
            default:
                break;
        }

        return msg;
    }
}
