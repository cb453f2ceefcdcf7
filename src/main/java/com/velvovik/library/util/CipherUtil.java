package com.velvovik.library.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a key made from a text: the first 16 bytes of its SHA-256.
 */
public class CipherUtil {

    private static SecretKeySpec keyOf(String key) throws Exception {
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("no key");
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        byte[] aesKey = new byte[16];
        System.arraycopy(digest, 0, aesKey, 0, 16);
        return new SecretKeySpec(aesKey, "AES");
    }

    public static byte[] encrypt(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
        return cipher.doFinal(data);
    }
}
