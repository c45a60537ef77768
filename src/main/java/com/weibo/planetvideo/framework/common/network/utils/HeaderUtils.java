/*
 * Static helpers for response headers kept as a map from name to a list of values, using only the
 * first value in each list. They look up one header, read the statusline entry, flatten the map to
 * one value per name, and estimate the headers' text size. Each method accepts a null map.
 */
package com.weibo.planetvideo.framework.common.network.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HeaderUtils {

    public final static String HEADER_STATUS_KEY = "statusline";      //http返回码的特殊处理
    public final static String HEADER_REQUEST_SESSION = "X-Sessionid";   //网络请求返回头中的Session Id

    /**
     * Returns the first value for key, or null when the map is null or the key has no list or an
     * empty one.
     */
    public static String getValue(String key, Map<String, List<String>> headers) {
        if (headers != null) {
            List<String> values = headers.get(key);
            if (values != null && values.size() > 0) {
                return values.get(0);
            }
        }
        return null;
    }

    /*
     * 特殊处理http返回码的 statusline key
     */
    public static String getStatusLine(Map<String, List<String>> headers) {
        // Unlike getValue, an absent status line yields an empty string rather than null.
        String statusCode = "";
        if (headers != null) {
            List<String> values = headers.get(HEADER_STATUS_KEY);
            if (values != null && values.size() > 0) {
                statusCode = values.get(0);
            }
        }
        return statusCode;
    }

    public static Map<String, String> convertHeader2Map(Map<String, List<String>> headers) {
        Map<String, String> hMap = new HashMap<>();
        Set<Map.Entry<String, List<String>>> entrySet;
        if (headers != null) {
            entrySet = headers.entrySet();
            if (entrySet != null) {
                // An exception while iterating is swallowed, and whatever entries were copied so
                // far are returned.
                try {
                    for (Map.Entry<String, List<String>> entry : entrySet) {
                        String key = entry.getKey();
                        List<String> values = entry.getValue();
                        // Names whose value list is null or empty are left out, and a null name is
                        // kept because HashMap allows one null key.
                        if (values != null && values.size() > 0) {
                            hMap.put(key, values.get(0));
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        return hMap;
    }

    public static long getHeaderLength(Map<String, List<String>> headers) {
        // Counts the characters of one "name: value\n" line per header using its first value:
        // {"A":["bc"]} builds "A: bc\n", length 6. Null names or values count as empty, and the
        // result counts chars, not bytes.
        long length = 0;
        try {
            if (headers != null) {
                Set<Map.Entry<String, List<String>>> entrySet = headers.entrySet();
                StringBuilder sb = new StringBuilder();
                if (entrySet != null) {
                    for (Map.Entry<String, List<String>> entry : entrySet) {

                        String key = entry.getKey();
                        key = key == null ? "" : key;

                        List<String> values = entry.getValue();
                        String value = "";
                        if (values != null && values.size() > 0) {
                            value = values.get(0);
                            value = value == null ? "" : value;
                        }

                        sb.append(key).append(": ").append(value).append("\n");
                    }
                }
                length = sb.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

}
