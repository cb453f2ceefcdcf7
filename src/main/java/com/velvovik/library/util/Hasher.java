package com.velvovik.library.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * hash: lowercase hex MD5 of the UTF-8 text (url and cache keys, signatures). encode: the text
 * url-encoded as UTF-8, for header values.
 */
public class Hasher {

    public static String hash(String text) {
        try {
            return AppInfo2.md5((text == null ? "" : text).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
