/*
 * Builds one log record per app, SDK or IM event and hands it to the shared WLogManager. Each
 * static method fills a fresh PassParams with a category under wbpass_action and an event code
 * under act_code, and most add an ext detail string. It then calls
 * WLogManager.getInstance().recordLog, which adds the common device and app fields and stores the
 * record. Nothing is stored until WLogManager.initWLog has run, because recordLog drops records
 * before that. The methods keep no state of their own, so they can be called in any order.
 */
package com.sina.weibo.core.log;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.core.PassParams;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WLogHelper {

    public WLogHelper() {

    }

    /**
     * aid激活日志
     *
     * @param context
     * @param aid
     */
    public static void recordAid(Context context, String actCode, String aid) {
        PassParams passParams = new PassParams();
        passParams.putString("wbpass_action", "aid");
        passParams.putString("act_code", actCode);
        // ext is left out when aid is null or empty (TextUtils.isEmpty covers both), so the record
        // carries no ext key rather than an empty one.
        if (!TextUtils.isEmpty(aid)) {
            passParams.putString("ext", aid);
        }

        WLogManager.getInstance().recordLog(context, passParams);
    }

    /**
     * 应用安装日志
     *
     * @param context
     */
    public static void recordAppInstall(Context context) {
        PassParams passParams = new PassParams();
        passParams.putString("wbpass_action", "application");
        passParams.putString("act_code", "AppInstall");
        WLogManager.getInstance().recordLog(context, passParams);
    }

    /**
     * 启动应用日志
     *
     * @param context
     */
    public static void recordAppStart(Context context) {
        PassParams passParams = new PassParams();
        passParams.putString("wbpass_action", "application");
        passParams.putString("act_code", "AppStart");
        WLogManager.getInstance().recordLog(context, passParams);
    }

    /**
     * 结束应用日志
     *
     * @param context
     * @param duration 持续时间
     */
    public static void recordAppEnd(Context context, long duration) {
        PassParams passParams = new PassParams();
        passParams.putString("wbpass_action", "application");
        passParams.putString("act_code", "AppEnd");
        // The duration is stored as a long rather than a string, and it is passed through as
        // given, with no unit conversion.
        passParams.putLong("during_time", duration);
        WLogManager.getInstance().recordLog(context, passParams);
    }

    /**
     * patch事件日志
     *
     * @param context
     * @param actCode act
     * @param content 内容
     */
    public static void recordPatchLog(Context context, String actCode, String content) {
        PassParams passParams = new PassParams();
        passParams.putString("wbpass_action", "core");
        passParams.putString("act_code", actCode);
        // Same rule as recordAid: empty or null content adds no ext key.
        if (!TextUtils.isEmpty(content)) {
            passParams.putString("ext", content);
        }
        WLogManager.getInstance().recordLog(context, passParams);
    }

    /**
     * 登录SSO日志
     *
     * @param context
     * @param actCode act
     * @param content 内容
     */
    public static void recordSsoLog(Context context, String actCode, String content) {
        PassParams passParams = new PassParams();
        passParams.putString("wbpass_action", "login_sdk");
        passParams.putString("act_code", actCode);
        if (!TextUtils.isEmpty(content)) {
            passParams.putString("ext", content);
        }
        WLogManager.getInstance().recordLog(context, passParams);
    }

    /**
     * 分享日志
     *
     * @param context
     * @param actCode act
     * @param content 内容
     */
    public static void recordShareLog(Context context, String actCode, String content) {
        PassParams passParams = new PassParams();
        // The category is login_sdk, the same as in recordSsoLog, so share and SSO records differ
        // only by their actCode.
        passParams.putString("wbpass_action", "login_sdk");
        passParams.putString("act_code", actCode);
        if (!TextUtils.isEmpty(content)) {
            passParams.putString("ext", content);
        }
        WLogManager.getInstance().recordLog(context, passParams);
    }

    /**
     * IM连接日志
     *
     * @param context
     * @param actCode     act
     * @param startTime   开始连接时间
     * @param endTime     结束时间
     * @param errorCode   错误码
     * @param errorString 错误信息
     */
    public static void recordImConLog(Context context, String actCode, String startTime, String endTime,
                                      String errorCode, String errorString) {
        PassParams passParams = new PassParams();
        passParams.putString("wbpass_action", "im_sdk");
        passParams.putString("act_code", actCode);
        // ext is always written, and null arguments appear as the text null through string
        // concatenation. For example, start 100, end 250, code 7 and message timeout give
        // startTime:100|endTime:250|errorCode:7|errorMsg:timeout.
        passParams.putString("ext", "startTime:" + startTime + "|"
                + "endTime:" + endTime + "|"
                + "errorCode:" + errorCode + "|"
                + "errorMsg:" + errorString);
        WLogManager.getInstance().recordLog(context, passParams);
    }

    /**
     * IM本地数据库存储日志
     *
     * @param context
     * @param errorString 错误信息
     */
    public static void recordImDBLog(Context context, String errorString) {
        PassParams passParams = new PassParams();
        passParams.putString("wbpass_action", "im_sdk");
        passParams.putString("act_code", "msg_wcdb");
        // The timestamp is taken when this method runs, in milliseconds since the epoch, so it
        // marks when the error was logged rather than when it happened.
        passParams.putString("ext", "time:" + System.currentTimeMillis() + "|"
                + "errorMsg:" + errorString);
        WLogManager.getInstance().recordLog(context, passParams);
    }

    /**
     * 记录广告SDK相关统计
     *
     * @param context
     * @param actCode act
     * @param bundle
     */
    public static void recordAdLog(Context context, String actCode, Bundle bundle) {
        PassParams passParams = new PassParams();
        passParams.putString("wbpass_action", "ad_sdk");
        passParams.putString("act_code", actCode);
        // A null bundle still produces a record, only without ext.
        if (null != bundle) {
            StringBuilder sb = new StringBuilder();
            Set<String> set = bundle.keySet();
            Iterator<String> iter = set.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                // Bundle.getString returns null for a missing key or a non-String value, and
                // StringBuilder appends that as the text null.
                String value = bundle.getString(key);
                sb.append(key);
                sb.append(":");
                sb.append(value);
                sb.append("|");
            }
            // Each pair is followed by a pipe, and the last one is cut off here. For example, keys
            // a=1 and b=2 build a:1|b:2|, which is stored as a:1|b:2, in the order the key set
            // iterates. An empty bundle leaves the builder empty, so no ext is set and lastIndexOf
            // is never asked for a missing pipe.
            if (!TextUtils.isEmpty(sb)) {
                passParams.putString("ext",
                        sb.toString().substring(0, sb.lastIndexOf("|")));
            }
        }
        WLogManager.getInstance().recordLog(context, passParams);
    }

    /**
     * Records a push_sdk event, and as with the patch and SSO records, ext is set only for
     * non-empty content.
     */
    public static void recordPushSdkLog(Context context, String actCode, String content) {
        PassParams passParams = new PassParams();
        passParams.putString("wbpass_action", "push_sdk");
        passParams.putString("act_code", actCode);
        if (!TextUtils.isEmpty(content)) {
            passParams.putString("ext", content);
        }
        WLogManager.getInstance().recordLog(context, passParams);
    }

    /**
     * Unlike the other methods, each map entry becomes its own top-level parameter instead of
     * being joined into ext.
     */
    public static void recordWboxActLog(Context context, String actCode, Map<String, Object> map) {
        PassParams passParams = new PassParams();
        passParams.putString("wbpass_action", "wbox");
        passParams.putString("act_code", actCode);
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // String.valueOf turns a null value into the text null. The entries are put after
                // wbpass_action and act_code.
                passParams.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        WLogManager.getInstance().recordLog(context, passParams);
    }
}
