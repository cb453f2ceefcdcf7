package com.velvovik.library.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Guesses the charset of a text file: a byte order mark, then strict UTF-8, then GBK; null when
 * there is nothing to look at.
 */
public class CharsetDetector {

    public static String detect(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xEF && (bytes[1] & 0xff) == 0xBB && (bytes[2] & 0xff) == 0xBF) {
            return "UTF-8";
        }
        if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xFE) {
            return "UTF-16LE";
        }
        if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xFE && (bytes[1] & 0xff) == 0xFF) {
            return "UTF-16BE";
        }
        if (decodes(bytes, "UTF-8")) {
            return "UTF-8";
        }
        if (Charset.isSupported("GBK") && decodes(bytes, "GBK")) {
            return "GBK";
        }
        return "ISO-8859-1";
    }

    private static boolean decodes(byte[] bytes, String charset) {
        try {
            Charset.forName(charset).newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }
}
