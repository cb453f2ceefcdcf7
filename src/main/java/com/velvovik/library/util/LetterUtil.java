package com.velvovik.library.util;

import java.util.Locale;

/**
 * The index letter of a name: its first letter in upper case, the pinyin initial for a common
 * Chinese character, "#" for anything else.
 */
public class LetterUtil {

    // The first character (in GB2312 order) of each initial A..Z; I, U and V have none.
    // A letter without characters repeats the next letter's boundary, so it is never chosen.
    private static final char[] BOUNDARIES = {'啊', '芭', '擦', '搭', '蛾', '发', '噶', '哈', '击', '击', '喀', '垃', '妈',
            '拿', '哦', '啪', '期', '然', '撒', '塌', '挖', '挖', '挖', '昔', '压', '匝'};
    private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    public static String getFirstLetter(String name) {
        if (name == null || name.length() == 0) {
            return "#";
        }
        char c = name.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(c).toUpperCase(Locale.US);
        }
        String initial = chineseInitial(c);
        return initial != null ? initial : "#";
    }

    /** The initial of a GB2312 character, by its position between the boundary characters. */
    static String chineseInitial(char c) {
        try {
            byte[] gb = String.valueOf(c).getBytes("GB2312");
            if (gb.length != 2 || (gb[0] & 0xff) < 0xB0) {
                return null;
            }
            int code = ((gb[0] & 0xff) << 8) | (gb[1] & 0xff);
            for (int n = LETTERS.length - 1; n >= 0; n--) {
                byte[] b = String.valueOf(BOUNDARIES[n]).getBytes("GB2312");
                int boundary = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
                if (code >= boundary) {
                    return String.valueOf(LETTERS[n]);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
