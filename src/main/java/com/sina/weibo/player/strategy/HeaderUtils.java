package com.sina.weibo.player.strategy;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Converts between the engine's request header string ("Name: value" lines ended by CRLF) and
 * an ordered map.
 */
public class HeaderUtils {

    /**
     * Null for an empty string; lines without a colon are skipped.
     */
    public static Map<String, String> parseHeaders(String headers) {
        if (TextUtils.isEmpty(headers)) {
            return null;
        }
        Map<String, String> result = new LinkedHashMap<>();
        for (String line : headers.split("\r\n|\n")) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (!name.isEmpty()) {
                result.put(name, value);
            }
        }
        return result;
    }

    /**
     * Null for an empty map; entries with an empty name or a null value are left out.
     */
    public static String buildHeaders(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
        }
        return sb.length() > 0 ? sb.toString() : null;
    }
}
