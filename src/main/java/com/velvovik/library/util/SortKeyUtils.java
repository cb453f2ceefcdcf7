package com.velvovik.library.util;

import java.util.Locale;

/**
 * The key names sort by: the index letter, then the lower-case name, so names of one initial stay
 * together whatever script they are in.
 */
public class SortKeyUtils {

    public static String getSortKey(String name) {
        if (name == null) {
            return "";
        }
        return LetterUtil.getFirstLetter(name) + name.toLowerCase(Locale.getDefault());
    }
}
