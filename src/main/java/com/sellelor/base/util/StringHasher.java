package com.sellelor.base.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Hashes of strings (local file names of downloads) and new unique ids.
 */
public class StringHasher {

    /**
     * Lower-case hex MD5 of str; "" for null or empty str.
     */
    public static String hash(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(str.hashCode());
        }
    }

    /** a new unique name (32 hex digits) */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** a new local id of a message */
    public static String newId() {
        return generate();
    }

    /** a new unique id of an entity (UUID text) */
    public static String newUid() {
        return UUID.randomUUID().toString();
    }
}
