/*
 * Computes MD5 digests of strings, byte arrays and files, rendered by toHex as 32-character
 * lower-case hex. Strings are encoded as UTF-8 first. Files are streamed in 8 KB chunks, so a
 * large file is never held in memory. Failures return "" instead of throwing, and a real digest is
 * never empty, so "" marks failure.
 */
package com.weibo.planetvideo.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class Md5Utils {

    public static String md5OfString(String s) {
        // A null string gives "" rather than the digest of zero bytes.
        return s == null ? "" : md5OfBytes(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5OfBytes(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Returns "" when the file can't be read.
     */
    public static String md5OfFile(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            // A missing or unreadable file, or an MD5 provider that can't be found, gives "".
            return "";
        } finally {
            FileUtils2.closeQuietly(in);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff widens the byte to an int in 0..255, so a byte of -1 prints as "ff". %02x
            // pads 10 to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
