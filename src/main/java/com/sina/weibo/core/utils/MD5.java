/*
 * Computes MD5 digests and renders them as 32-character lowercase hexadecimal strings. The String
 * overload converts its text to bytes and delegates to the byte-array overload. Any failure in
 * either one yields null.
 */
package com.sina.weibo.core.utils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.security.MessageDigest;

public class MD5 {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Lookup table indexed by a 4-bit value, 0 to 15.
     */
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String hexdigest(String str) {
        if (PatchProxy.isSupport(new Object[]{str}, null, changeQuickRedirect, true, 192, new Class[]{String.class}, String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[]{str}, null, changeQuickRedirect, true, 192, new Class[]{String.class}, String.class);
        }
        String strHex = null;
        try {
            // getBytes uses the platform default charset, so for non-ASCII text the digest depends
            // on it; a null str throws here, is caught, and null is returned.
            strHex = hexdigest(str.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strHex;
    }

    public static String hexdigest(byte[] byteArray) {
        if (PatchProxy.isSupport(new Object[]{byteArray}, null, changeQuickRedirect, true, 193, new Class[]{byte[].class}, String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[]{byteArray}, null, changeQuickRedirect, true, 193, new Class[]{byte[].class}, String.class);
        }
        String strHex = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(byteArray);
            byte[] s = digest.digest();
            // The 16 digest bytes become two hex chars each, high nibble first.
            char[] chars = new char[32];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = s[i];
                int k2 = k + 1;
                // For byte 0xAB (-85), the sign-extended int shifted right by 4 and masked with 15
                // gives 10 ('a'); the low nibble masked with 15 gives 11 ('b'), so the pair is
                // "ab".
                chars[k] = hexDigits[(byte0 >>> 4) & 15];
                k = k2 + 1;
                chars[k2] = hexDigits[byte0 & 15];
            }
            strHex = new String(chars);
        } catch (Exception e) {
            // strHex stays null when the digest cannot be produced.
            e.printStackTrace();
        }
        return strHex;
    }
}
