/*
 * Computes MD5 digests of a file's contents or of a string and renders them as lowercase
 * hexadecimal, returning null when the file cannot be read or the string is null.
 */
package com.sina.wbs.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * 进行文件Md5值的计算
     *
     * @param file - 进行计算Md5值的文件
     * @return 计算的MD5文件
     */
    public static String fileMd5(File file) {
        MessageDigest digest = null;
        FileInputStream in = null;
        // Reads in 8 KB chunks so a large file is hashed without loading it whole.
        byte buffer[] = new byte[8192];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // A 16-byte MD5 digest becomes a 32-character string.
            return toHex(digest.digest());
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException ex) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * 转换为十六进制字符串
     */
    public static String toHex(byte[] bytes) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        char[] chars = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; ++i) {
            // Masking after the unsigned shift drops sign-extended bits: byte 0xA3 is int
            // 0xFFFFFFA3, >>> 4 gives 0x0FFFFFFA, & 0x0F gives 0xA, so the pair is a then 3.
            chars[2 * i] = hexDigits[(bytes[i] >>> 4) & 0x0F];
            chars[2 * i + 1] = hexDigits[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * gen md5
     */
    public static String stringMd5(final String str) {
        if (str == null) {
            return null;
        }
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // Bytes come from the platform default charset, so the digest of non-ASCII text
            // depends on it.
            final byte[] strTemp = str.getBytes();
            final MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);

            final byte[] md = mdTemp.digest();
            final int j = md.length;
            final char buf[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                final byte byte0 = md[i];
                // Shift binds tighter than &, so this is the same high-nibble extraction as in
                // toHex.
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buf[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(buf);
        } catch (Exception e) {
        }
        return null;
    }
}
