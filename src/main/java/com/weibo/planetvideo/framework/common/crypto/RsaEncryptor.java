/*
 * Encrypts a string with RSA under a fixed embedded public key and returns the ciphertext as text
 * produced by Base642. On every call, encrypt parses the key through parsePublicKey. It then
 * encrypts the string's bytes as one block with PKCS#1 v1.5 padding and encodes the result.
 */
package com.weibo.planetvideo.framework.common.crypto;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import com.weibo.planetvideo.framework.utils.Base642;

public class RsaEncryptor {
    public String encrypt(String param) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher encrypter = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        PublicKey key = parsePublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC46y69c1rmEk6btBLCPgxJkCxdDcAH9k7kBLffgG1KWqUErjdv+aMkEZmBaprEW846YEwBn60gyBih3KU518fL3F+sv2b6xEeOxgjWO+NPgSWmT3q1up95HmmLHlgVwqTKqRUHd8+Tr43D5h+J8T69etX0YNdT5ACvm+Ar0HdarwIDAQAB");
        // getBytes uses the platform default charset, so the encrypted bytes depend on that
        // charset. PKCS#1 padding allows at most the key's modulus length minus 11 bytes, and
        // longer input makes doFinal throw IllegalBlockSizeException.
        byte[] paramSource = param.getBytes();
        encrypter.init(Cipher.ENCRYPT_MODE, key);
        byte[] ret = encrypter.doFinal(paramSource);
        return new String(Base642.encodeToChars(ret));
    }

    public static PublicKey parsePublicKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] keyData = Base642.decode(key.getBytes());
        X509EncodedKeySpec pubSpec = new X509EncodedKeySpec(keyData);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePublic(pubSpec);
    }
}
