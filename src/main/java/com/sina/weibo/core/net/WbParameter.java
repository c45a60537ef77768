/*
 * Collects string key/value pairs and encodes them as a UTF-8 URL-encoded string joined by &. Pair
 * order follows the HashMap's iteration, not the order of put calls.
 */
package com.sina.weibo.core.net;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class WbParameter {

    private static final String DEFAULT_CHARSET = "UTF-8";

    private HashMap<String, String> parameters;

    public WbParameter() {
        parameters = new HashMap<String, String>();
    }

    /**
     * Putting a key again replaces its earlier value.
     */
    public void put(String key, String value) {
        parameters.put(key, value);
    }

    public String encode() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }

            String value = parameters.get(key);
            // A pair whose value is null or empty writes no key=value text.
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            try {
                sb.append(URLEncoder.encode(key, DEFAULT_CHARSET));
                sb.append("=");
                sb.append(URLEncoder.encode(value, DEFAULT_CHARSET));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }
}
