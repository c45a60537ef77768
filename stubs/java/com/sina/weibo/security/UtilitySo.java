package com.sina.weibo.security;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the native security library's UtilitySo (libutility.so, no public artifact). It
 * holds and decodes no hidden strings: getIValue has no values to give (""), and
 * getDecryptionString hands the text back as it came. The request signature "s" and the check
 * token are plain MD5 digests over the inputs and the "from" value set by init.
 */
public class UtilitySo {
    private static final UtilitySo INSTANCE = new UtilitySo();
    private String from = "";

    public static UtilitySo getInstance() {
        return INSTANCE;
    }

    public void init(String from) {
        this.from = from != null ? from : "";
    }

    public String getIValue(Context context, String key) {
        return "";
    }

    public String getDecryptionString(Context context, String text) {
        return text;
    }

    /** The first 8 hex digits of MD5(src + from). */
    public String newCalculateS(Context context, String src) {
        return md5(src + from).substring(0, 8);
    }

    public String generateCheckToken(Context context, String url, String token) {
        return md5(url + "/" + token + "/" + from);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
