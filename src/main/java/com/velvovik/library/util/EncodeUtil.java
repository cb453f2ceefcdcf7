package com.velvovik.library.util;

import android.util.Base64;

/**
 * The reversible encoding of the passwords sent for domain accounts and token exchange: Base64
 * (no line breaks).
 */
public class EncodeUtil {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
