/*
 * Encrypts and decrypts strings with DES under a key built lazily from a fixed built-in key
 * string. Ciphertext travels as uppercase hex: encrypt turns text into bytes, enciphers them and
 * hex-encodes the result, and decrypt does the reverse. Failures are printed and reported as a
 * null result rather than thrown.
 */
package com.sina.weibo.security;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {

    private Key key;

    /**
     * Only the DESKeySpec built from the string's bytes becomes the key. If any step throws, key
     * stays null and the next cipher call fails inside its own try block.
     */
    protected void initKey(String strKey) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("DES");
            generator.init(new SecureRandom(strKey.getBytes()));
            DESKeySpec dks = new DESKeySpec(strKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            key = keyFactory.generateSecret(dks);
        } catch (Exception e) {
            e.printStackTrace();
        }
     }

    /**
     * Uses the platform default charset. If encryptBytes fails it returns null, bytesToHex then
     * throws a NullPointerException, and the catch turns that into a null result.
     */
    public String encrypt(String strMing) {
        try {
            byte[] strMi = encryptBytes((strMing.getBytes()));
            return bytesToHex(strMi);
        } catch (Exception e) {
            e.printStackTrace();
			return null;
        }
    }

    /**
     * An odd-length or non-hex input makes hexToBytes throw, and this method returns null.
     */
    public String decrypt(String strMi) {
        try {
            byte[] strMing = decryptBytes(hexToBytes(strMi.getBytes()));
            return new String(strMing);
        } catch (Exception e) {
            e.printStackTrace();
			return null;
        }
    }
	
	/**
	 * Builds the key on the first encrypt or decrypt only. Later calls reuse it until initKey
	 * replaces it.
	 */
	private void ensureKey() {
		if(key == null) {
			String keyStr = "DES_KEY_PLACEHOLDER";
			initKey(keyStr);
		}
	}

    private byte[] encryptBytes(byte[] btMing) {
        byte[] btEncrypt = null; 
        try {
			
			ensureKey();
			
            // "DES" with no mode or padding takes the provider's default transformation.
            // Encryption and decryption therefore agree only when both run on the same provider.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            btEncrypt = cipher.doFinal(btMing);
        } catch (Exception e) {
            e.printStackTrace();
			
        }
        return btEncrypt;
    }
    
    private byte[] decryptBytes(byte[] btMi) {
        byte[] btDecrypt = null; 
        try {  
			
			ensureKey();
			
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            btDecrypt = cipher.doFinal(btMi);
        } catch (Exception e) {  
            e.printStackTrace();
			
        }
        return btDecrypt;
    }

    /**
     * Each byte becomes exactly two digits. Byte -1 becomes 255 and then "ff", byte 10 becomes "a"
     * padded to "0a", so {-1, 10} gives "FF0A".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder md5str = new StringBuilder();
        //把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
    
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase();
    }
    
    /**
     * Each pair of characters is one byte. "0AFF" gives {10, -1}, because parseInt("FF", 16) is
     * 255 and the cast wraps it to -1. Non-hex characters throw NumberFormatException.
     */
    public static byte[] hexToBytes(byte[] hex) {
        if (hex.length % 2 != 0) {
            throw new IllegalArgumentException("length error");
        }
        byte[] bts = new byte[hex.length / 2];
        String nHex = new String(hex);
        for (int i = 0, j = 0, length = nHex.length(); i < length; i += 2, j++) {
            String item = nHex.substring(i, i + 2);
            //将hex 中两个byte的数据，转化为整型
            bts[j] = (byte) Integer.parseInt(item, 16);
        }
        return bts;
    }

}
