/*
 * Writes debug-only logcat output under the fixed tag "VideoPlayer", prefixing each message with a
 * label derived from any object. Every level checks PlayerManager's debug flag first, so when it
 * is off nothing is built or logged. buildMessage joins the label and the messages with arrows.
 */
package com.sina.weibo.player.utils;

import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.player.PlayerManager;

public class Logger {

    public static boolean isEnabled() {
        return PlayerManager.getInstance().getDebug();
    }

    public static void logVerbose(Object tag, String...messages) {
        if(isEnabled()) {
            Log.v("VideoPlayer", buildMessage(tag, messages));
        }
    }

    public static void logDebug(Object tag, String...messages) {

        if(isEnabled()) {
            Log.d("VideoPlayer", buildMessage(tag, messages));
        }
    }

    public static void logInfo(Object tag, String...messages) {
        if(isEnabled()) {
            Log.i("VideoPlayer", buildMessage(tag, messages));
        }
    }

    public static void logWarn(Object tag, String...messages) {
        if(isEnabled()) {
            Log.w("VideoPlayer", buildMessage(tag, messages));
        }
    }

    public static void logError(Object tag, Throwable throwable, String...messages) {
        if(isEnabled()) {
            // The throwable goes to Log.e as the stack trace. With no messages, the text is just
            // the label.
            Log.e("VideoPlayer", buildMessage(tag, messages), throwable);
        }
    }

    /**
     * @return tag [ -> message1 -> message2 ]
     */
    private static String buildMessage(Object tag, String...messages) {

        String tagStr = getTag(tag);
        StringBuilder sb = new StringBuilder(tagStr);

        if(messages != null && messages.length > 0) {

            for(String str : messages) {
                // Tag "Net" with messages "a" and "b" gives "Net -> a -> b"; a null message
                // appears as "null".
                sb.append(" -> ").append(str);
            }

        }

        return sb.toString();
    }

    /**
     * @return tag
     */
    private static String getTag(Object obj) {

//       1. tag 是一个 string
//       2. class simply name + hashCode
//       3. Object默认的 toString() 方法获得名称+哈希值
//       4. tag 为null，则log为空

        if(obj == null) {
            return "";
        }

        if(obj instanceof  String) {

            return (String) obj;

        } else {

            // Anonymous classes have an empty simple name, so they fall back to toString. Other
            // objects become, for example, "Player@1a2b3c", which tells instances of the same
            // class apart.
            String simpleName = obj.getClass().getSimpleName();

            if(TextUtils.isEmpty(simpleName)) {
                return obj.toString();
            } else {
                return simpleName + '@' + Integer.toHexString(obj.hashCode());
            }
        }
    }
}
