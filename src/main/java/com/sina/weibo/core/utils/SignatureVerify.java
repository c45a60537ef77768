/*
 * Checks a file on disk against a detached RSA signature. verify hashes the file's contents with
 * MD5 through getMD5Checksum and turns the digest into lowercase hex text. It then checks the
 * Base64-encoded signature over that text's bytes with SHA1withRSA, using a public key that
 * getPublicKey builds from an embedded X.509-encoded constant. Failures at every step end in false
 * or an empty result rather than an exception.
 */
package com.sina.weibo.core.utils;

import android.util.Base64;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerify {
    /**
     * Base64 text of an RSA public key in X.509 encoding, matching how getPublicKey decodes it.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDpug1CdIMMi5HfDOxoaWo4mAO7mqTXvMQhFL1WjSQNNmRyopqZIB1zrC8iDBZa7EanaRD9rl0TMk4LP+4XFi9vIoy2coC9SQ87l57W6GYIB3HWSzmxfOUn8wgF3mtEM4Ok1EQanaf3sGKukTfAJbWZOt7R1+VusbwQ6soUbhLV6wIDAQAB";
    private static final String TAG = "SignatureVerify";
    public static ChangeQuickRedirect changeQuickRedirect;

    public static boolean verify(String zipFilePath, String signature) {
        if (PatchProxy.isSupport(new Object[]{zipFilePath, signature}, null, changeQuickRedirect, true, 160, new Class[]{String.class, String.class}, Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[]{zipFilePath, signature}, null, changeQuickRedirect, true, 160, new Class[]{String.class, String.class}, Boolean.TYPE)).booleanValue();
        }
        boolean result = false;
        // Built outside the try. A null key makes initVerify throw, which the catch below absorbs,
        // so result stays false.
        PublicKey key = getPublicKey();
        try {
            // The checksum is computed over the file's contents, not its path.
            String checksumStr = getMD5Checksum(zipFilePath);
            Signature rsaSignature = Signature.getInstance("SHA1withRSA");
            rsaSignature.initVerify(key);
            // The signature covers the bytes of the 32-char hex text, not the raw 16-byte digest.
            rsaSignature.update(checksumStr.getBytes());
            // Base64.DEFAULT decoding; malformed Base64 throws IllegalArgumentException, which is
            // caught, leaving result false.
            result = rsaSignature.verify(Base64.decode(signature.getBytes(), Base64.DEFAULT));
            LogUtil.d(TAG, "verify path : " + zipFilePath + ", result:" + result);
        } catch (Exception e1) {
            LogUtil.d(TAG, "Exception during verification" + e1.getMessage());
        }
        return result;
    }

    private static PublicKey getPublicKey() {
        if (PatchProxy.isSupport(new Object[0], null, changeQuickRedirect, true, 161, new Class[0], PublicKey.class)) {
            return (PublicKey) PatchProxy.accessDispatch(new Object[0], null, changeQuickRedirect, true, 161, new Class[0], PublicKey.class);
        }
        PublicKey publicKey = null;
        try {
            byte[] publicKeyBytes = Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDpug1CdIMMi5HfDOxoaWo4mAO7mqTXvMQhFL1WjSQNNmRyopqZIB1zrC8iDBZa7EanaRD9rl0TMk4LP+4XFi9vIoy2coC9SQ87l57W6GYIB3HWSzmxfOUn8wgF3mtEM4Ok1EQanaf3sGKukTfAJbWZOt7R1+VusbwQ6soUbhLV6wIDAQAB", Base64.DEFAULT);
            // Any decoding or key-spec error is swallowed, and null is returned.
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyBytes));
        } catch (Exception e) {
        }
        return publicKey;
    }

    private static byte[] createChecksum(String filename) {
        if (PatchProxy.isSupport(new Object[]{filename}, null, changeQuickRedirect, true, 162, new Class[]{String.class}, byte[].class)) {
            return (byte[]) PatchProxy.accessDispatch(new Object[]{filename}, null, changeQuickRedirect, true, 162, new Class[]{String.class}, byte[].class);
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filename);
            // Reads in 1024-byte chunks. A read of 0 is not treated as the end; the loop continues
            // until read returns -1.
            byte[] buffer = new byte[1024];
            MessageDigest complete = MessageDigest.getInstance("MD5");
            while (true) {
                int numRead = inputStream.read(buffer);
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
                // At end of stream the digest is finalised and the stream closed, ignoring any
                // close error; the 16 digest bytes are returned.
                if (numRead == -1) {
                    byte[] digest = complete.digest();
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                    return digest;
                }
            }
        } catch (Exception e2) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e3) {
                }
            }
            return null;
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e3) {
                }
            }
            throw th;
        }
    }

    public static String getMD5Checksum(String filename) {
        if (PatchProxy.isSupport(new Object[]{filename}, null, changeQuickRedirect, true, 163, new Class[]{String.class}, String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[]{filename}, null, changeQuickRedirect, true, 163, new Class[]{String.class}, String.class);
        }
        byte[] checksumBytes = createChecksum(filename);
        String result = "";
        // A null digest leaves the result as an empty string.
        if (checksumBytes != null) {
            for (byte b : checksumBytes) {
                // Adding 256 forces three hex digits so substring(1) keeps exactly two: byte 0x0F
                // gives 15 + 256 = 271, which is "10f" in base 16 and becomes "0f".
                result = result + Integer.toString((b & 255) + 256, 16).substring(1);
            }
        }
        return result;
    }
}
