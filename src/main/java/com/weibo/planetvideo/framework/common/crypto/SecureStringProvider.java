/*
 * Contract for four string operations: lookup by id, key hashing, calculation and decryption.
 */
package com.weibo.planetvideo.framework.common.crypto;

public interface SecureStringProvider {
    String getValue(String packId);
    String hashKey(String src, String param2);
    String calculate(String src);
    String decrypt(String cipherText);
}
