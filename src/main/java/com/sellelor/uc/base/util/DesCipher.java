/*
 * Encrypts strings with DES and returns uppercase hex, and reverses that. The key string comes
 * from getLocalDesKey and is cached in a static field by loadDesKey. encrypt clears that cache
 * first so each call reloads the key, while decrypt reuses any cached key. Input that
 * ListUtil.isEmpty reports empty yields "", and any exception is printed and turned into a null
 * result.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
    private static final String LOG_TAG = "DesCipher";

    /**
     * Null until first loaded; encrypt resets it to "" so loadDesKey fetches it again.
     */
    private static String desKey;

    public static String encrypt(Context context, String src) {
        if (ListUtil.isEmpty(src)) {
            return "";
        }
        desKey = "";
        Log.d(LOG_TAG, "encrypt->deskeyShared reset");

        loadDesKey(context);

        byte[] output = null;

        try {
            output = desEncrypt(src.getBytes("utf-8"), desKey.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return toHexString(output);
    }

    public static String decrypt(Context context, String src) {
        if (ListUtil.isEmpty(src)) {
            return "";
        }

        loadDesKey(context);
        Log.d(LOG_TAG, "decrypt->deskey loaded");

        String result = null;
        try {
            result = new String(desDecrypt(fromHexString(src.getBytes("utf-8")), desKey.getBytes("utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    private static void loadDesKey(Context context) {
        if (desKey == null || desKey.equals("")) {
            desKey = getLocalDesKey(context);
            Log.d(LOG_TAG, "init->getDesKeyFromLocal->deskey loaded");
        }
    }

    private static byte[] desEncrypt(byte[] src, byte[] key) throws Exception {
        SecureRandom sr = new SecureRandom();
        // DESKeySpec reads only the first 8 key bytes and throws if fewer are given. That
        // exception becomes a null result from the callers.
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

        return cipher.doFinal(src);
    }

    private static byte[] desDecrypt(byte[] src, byte[] key) throws Exception {
        SecureRandom sr = new SecureRandom();
        DESKeySpec dks = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);

        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);

        return cipher.doFinal(src);
    }

    /**
     * 字节数组转换成十六进制字符串
     */
    private static String toHexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF maps negative bytes to 0..255, and single digits get a leading
            // zero. For example, byte 10 gives "a", then "0a", then "0A" after upper-casing.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex;
        }
        return ret.toUpperCase();
    }

    /**
     * 十六进制转换成字节数组
     */
    private static byte[] fromHexString(byte[] b) {
        // Odd-length input throws here; decrypt catches it and returns null.
        if (b.length % 2 != 0) {
            throw new IllegalArgumentException("长度不是偶数");
        }

        byte[] b2 = new byte[b.length / 2];
        for (int n = 0; n < b.length; n += 2) {
            // Each two-character group is parsed as base 16. For example, "FF" gives 255, which
            // the byte cast stores as -1.
            String item = new String(b, n, 2);
            // 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个进制字节
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }

    private static String getLocalDesKey(Context ctx) {
        String configKey = "PLACEHOLDER_DES_KEY";
        return configKey;
    }

}
