package com.sina.weibo.player.utils;

import java.security.MessageDigest;

public class Md5Util {

    private static final String TAG = Md5Util.class.getSimpleName();

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes. Returns null for null
     * input or when the digest fails.
     */
    public static String md5(String source) {

        if (source == null) {
            return null;
        }

        //MD5 的十六进制结果一定是32位

        final char[] encodeDigits = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f'
        };

        String md5Str = null;

        try {
            //create an MD5 digest.
            MessageDigest digest = MessageDigest.getInstance("MD5");

            //and update this digest with the input data.
            digest.update(source.getBytes());

            //then compute the final digest.
            byte[] encodedBytes = digest.digest();

            //set a place to transfer byte-string to digit-string
            char str[] = new char[2 * 16];
            int index = 0;

            for (int i = 0; i < 16; i++) {
                byte byte0 = encodedBytes[i];
                // High nibble first; the & 0xF also removes sign extension of negative bytes, e.g.
                // (byte)0xA1 gives "a1".
                str[index++] = encodeDigits[byte0 >>> 4 & 0xF];
                str[index++] = encodeDigits[byte0 & 0xF];
            }

            md5Str = new String(str);

        } catch (Exception e) {
            //ignored
        }

        return md5Str;
    }
}
