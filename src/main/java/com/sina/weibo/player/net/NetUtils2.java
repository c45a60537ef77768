/*
 * Static network helpers. Device-state queries go to the NetworkEnv registered on PlayerManager,
 * or to NetworkEnv.DEFAULT when none is registered, and the user agent read from that env is kept
 * in a static field. The rest works on strings: it removes or reads query parameters in URLs, and
 * pulls the status code and a header map out of raw HTTP response-head text split on CRLF.
 */
package com.sina.weibo.player.net;

import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibo.player.PlayerManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetUtils2 {
    private static String userAgent;

    public static int getNetworkType() {
        return getNetworkEnv().getNetworkType();
    }

    public static String getNetworkTypeName() {
        return getNetworkEnv().getNetworkTypeName();
    }

    public static String getDnsServers() {
        return getNetworkEnv().getDnsServers();
    }


    /**
     * The env is looked up on every call, so a client registered later takes effect at once,
     * except for a user agent that is already cached.
     */
    private static NetworkEnv getNetworkEnv() {
        NetworkEnv client = PlayerManager.getInstance().getNetworkClient();
        return client != null ? client : NetworkEnv.DEFAULT;
    }

    /**
     * Only the first match is removed, and the key must follow "?" or "&". For "p?a=1&b=2",
     * removing a matches "?a=1&" and keeps "?", giving "p?b=2". Removing b matches "&b=2" at the
     * end, where group 2 is empty, giving "p?a=1". A null url returns an empty string.
     */
    public static String removeQueryParam(String url, String key) {
        if (url == null) {
            return "";
        }
        Pattern pattern = Pattern.compile("([?&])" + key + "=.*?(&|$)");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            if ("".equals(matcher.group(2))) {
                url = matcher.replaceFirst("");
            } else if ("?".equals(matcher.group(1))) {
                url = matcher.replaceFirst("?");
            } else {
                url = matcher.replaceFirst("&");
            }
        }
        return url;
    }


    public static final String getUserAgent() {
        // An empty answer is not cached, so the env is asked again on the next call.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = getNetworkEnv().getUserAgent();
        }
        return userAgent;
    }

    public static String getLabel(String url) {
        String label = null;
        // Returns null for empty input, for a missing label parameter, or when parsing throws.
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    label = uri.getQueryParameter("label");
                }
            } catch (Exception e) {}
        }
        return label;
    }


    public static String getTemplate(String url) {
        String template = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    template = uri.getQueryParameter("template");
                }
            } catch (Exception e) {}
        }
        return template;
    }

    /**
     * Reads the text between the first and second space of the first line. "HTTP/1.1 200
     * OK\r\n..." gives 200. It returns -1 when there is no CRLF, when the line starts with a space
     * or has none, or when that text is not a number.
     */
    public static int parseStatusCode(String line) {
        String statusLine = getFirstLine(line);
        if (statusLine != null) {
            int start = statusLine.indexOf(' ');
            if (start > 0) {
                start++;
                int end = statusLine.indexOf(' ', start);
                if (end < 0) {
                    end = statusLine.length();
                }
                try {
                    return Integer.parseInt(statusLine.substring(start, end));
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    public static Map<String, String> parseHeaders(String line) {
        if (line != null) {
            String[] lines = line.split("\r\n");
            if (lines != null) {
                Map<String, String> headers = new HashMap<>();
                for (int i = 0, len = lines.length; i < len; i++) {
                    line = lines[i];
                    // Index 0 is skipped as the status line. Each other line is split at its first
                    // colon only, so "Host: a:80" maps "Host" to "a:80". Lines without a colon are
                    // ignored, and a repeated name keeps its last value.
                    if (i > 0 && line != null) {
                        String[] fields = line.split(":", 2);
                        if (fields != null && fields.length == 2) {
                            String name = fields[0], value = fields[1];
                            if (name != null && value != null) {
                                headers.put(name.trim(), value.trim());
                            }
                        }
                    }
                }
                return headers;
            }
        }
        return null;
    }

    private static String getFirstLine(String line) {
        String statusLine = null;
        if (line != null) {
            // The CRLF must come after at least one character. Input without one yields null,
            // which makes parseStatusCode return -1.
            int end = line.indexOf("\r\n");
            if (end > 0) {
                statusLine = line.substring(0, end);
            }
        }
        return statusLine;
    }
}
