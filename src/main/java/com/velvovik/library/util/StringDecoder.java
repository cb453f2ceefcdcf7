package com.velvovik.library.util;

import android.util.Base64;

/**
 * Base64 text (as another app hands it over) back to bytes.
 */
public class StringDecoder {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
