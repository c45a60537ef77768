/*
 * Joins strings with a single-character separator, skipping null and empty items.
 */
package com.sina.weibo.player.utils;

import android.text.TextUtils;

import java.util.List;

public class StringUtils {

    /**
     * 用分隔符拼接非空字符串，不产生重复的分隔符，也不以分隔符结尾
     */
    public static String join(char separator, List<String> list) {
        String[] array = new String[list.size()];
        list.toArray(array);
        return join(separator, array);
    }

    public static String join(char separator, String... array) {

        StringBuilder sb = new StringBuilder();
        for (String s : array) {

            if (!TextUtils.isEmpty(s)) {
                // Adds a separator only when the builder does not already end with one. For
                // example, ',' joining "a," and "b" gives "a,b", not "a,,b".
                if (!TextUtils.isEmpty(sb) && (sb.charAt(sb.length() - 1) != separator)) {
                    sb.append(separator);
                }
                sb.append(s);
            }
        }
        int len = sb.length();
        // Drops a separator left by the last item, so "a" and "b," give "a,b".
        if (!TextUtils.isEmpty(sb) && (sb.charAt(len - 1) == separator)) {
            sb.deleteCharAt(len - 1);
        }

        return sb.toString();
    }


}
