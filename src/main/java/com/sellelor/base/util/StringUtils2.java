/*
 * Static string helpers for blank checks, lenient number parsing, comma joining, hex dumps, URL
 * encoding and first-letter case changes. Number parsing and URL decoding return a fallback
 * instead of throwing. The join methods produce text such as 'a','b' or 1,2, with single quotes
 * only around strings. No state is kept between calls.
 */
package com.sellelor.base.util;

import android.text.TextUtils;
import android.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StringUtils2 {

    private static final String TAG = "StringUtils2";

    /**
     * trim strips leading and trailing characters up to a space, so text of only tabs or newlines
     * counts as blank.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().equals("");
    }

    /**
     * Null, blank or non-numeric text gives 0.
     */
    public static int stringToInt(String value) {
        return parseIntOrDefault(value, 0);
    }

    public static int parseIntOrDefault(String value, int defVal) {
        int result = defVal;
        if (value == null) {
            value = "";
        }
        value = value.trim();
        // Only an optional leading minus and digits are accepted, so "+5" or "1.0" give defVal.
        // Digit strings beyond the int range are logged and give defVal.
        if (value.matches("[-]?\\d+")) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Log.e(TAG, "stringToInt Error with Sring value = " + value);
                result = defVal;
            }
        }

        return result;
    }

    public static long parseLongOrDefault(String value, long defVal) {
        if (value == null) {
            value = "";
        }
        value = value.trim();
        // Digit strings beyond the long range give defVal.
        try {
            return value.matches("[-]?\\d+") ? Long.parseLong(value) : defVal;
        } catch (NumberFormatException e) {
            return defVal;
        }
    }

    /**
     * Strings are quoted and everything else goes through String.valueOf, so ["a", 2, null] gives
     * 'a',2,null. A null or empty list gives an empty string.
     */
    public static <T> String joinList(List<T> list) {
        if (list == null) {
            return "";
        } else {
            int length = list.size();
            StringBuilder builder = new StringBuilder();

            for(int i = 0; i < length; ++i) {
                T sItem = list.get(i);
                String sAdd = "";
                if (sItem instanceof String) {
                    sAdd = String.format("'%s'", sItem);
                } else {
                    sAdd = String.valueOf(sItem);
                }

                builder.append(sAdd);
                if (i != length - 1) {
                    builder.append(',');
                }
            }

            return builder.toString();
        }
    }

    public static String joinInts(int[] array) {
        if (array == null) {
            return "";
        } else {
            int length = array.length;
            StringBuilder builder = new StringBuilder();

            for(int i = 0; i < length; ++i) {
                builder.append(array[i]);
                if (i != length - 1) {
                    builder.append(',');
                }
            }

            return builder.toString();
        }
    }

    /**
     * Every element is quoted, so a null element becomes 'null'.
     */
    public static String joinStrings(String[] array) {
        if (array == null) {
            return "";
        } else {
            int length = array.length;
            StringBuilder builder = new StringBuilder();

            for(int i = 0; i < length; ++i) {
                builder.append("'");
                builder.append(array[i]);
                builder.append("'");
                if (i != length - 1) {
                    builder.append(',');
                }
            }

            return builder.toString();
        }
    }

    public static String joinLongs(long[] array) {
        if (array == null) {
            return "";
        } else {
            int length = array.length;
            StringBuilder builder = new StringBuilder();

            for(int i = 0; i < length; ++i) {
                builder.append(array[i]);
                if (i != length - 1) {
                    builder.append(',');
                }
            }

            return builder.toString();
        }
    }

    /**
     * Each byte is masked with 255 so negative bytes print as two digits: {10, -1} gives "[0A FF
     * ]", with a space after every byte including the last.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();

        for(int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }

            stringBuffer.append(hex.toUpperCase() + " ");
        }

        return "[" + stringBuffer.toString() + "]";
    }

    /**
     * Needs at least two characters after trimming, so "<" alone is false and " <> " is true.
     */
    public static boolean isWrappedInAngleBrackets(String str) {
        if (str == null) {
            return false;
        } else {
            String trimmedStr;
            return (trimmedStr = str.trim()).trim().length() < 2 ? false : trimmedStr.charAt(0) == '<' && trimmedStr.charAt(trimmedStr.length() - 1) == '>';
        }
    }

    /**
     * Takes up to size characters from startIndex: "abcdef", 2, 3 gives "cde", and size 10 gives
     * "cdef". startIndex must lie between 0 and the length, or substring throws.
     */
    public static String substring(String
                                           src, int startIndex, int size) {
        if (null == src) {
            return src;
        } else {
            int srcLength = src.length();
            int count = srcLength - startIndex;
            return count > size ? src.substring(startIndex, startIndex + size) : src.substring(startIndex, srcLength);
        }
    }

    /**
     * URLEncoder form-encodes a space as + and a literal plus as %2B, so the replace only affects
     * spaces: "a b+c" gives "a%20b%2Bc".
     */
    public static String urlEncode(String str) {
        if (null == str) {
            return str;
        } else {
            return URLEncoder.encode(str).replace("+", "%20");
        }
    }

    public static String urlDecode(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        } else {
            try {
                // A literal + is first turned into %2B so the decoder keeps it instead of reading
                // it as a space, and "a+b" stays "a+b". A malformed escape such as a lone % throws
                // IllegalArgumentException, and the input is returned.
                return str.contains("+") ? URLDecoder.decode(str.replace("+", urlEncode("+"))) : URLDecoder.decode(str);
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, ex.toString());
                return str;
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                return str;
            }
        }
    }

    public static String mapToString(Map map) {
        if (map == null) {
            return null;
        } else {
            Iterator iter = map.keySet().iterator();

            StringBuilder sb;
            Object key;
            // The comma is appended as the loop update, so every entry is followed by one. {a=1,
            // b=2} gives "a=1,b=2," in the map's iteration order, and an empty map gives an empty
            // string.
            for(sb = new StringBuilder(); iter.hasNext(); sb.append(',')) {
                key = iter.next();
                sb.append(key);
                sb.append('=');
                sb.append(map.get(key));
            }

            return sb.toString();
        }
    }

    /**
     * Null elements become 0, and order follows the collection's iterator.
     */
    public static long[] collectionToLongArray(Collection<Long> arr) {
        long[] result = new long[arr.size()];
        int i = 0;

        for (Long val : arr) {
            result[i++] = val != null ? val : 0L;
        }

        return result;
    }

    /**
     * The string must be non-null and non-empty, since charAt(0) is read first.
     */
    public static String decapitalize(String string) {
        return Character.isLowerCase(string.charAt(0)) ? string : Character.toLowerCase(string.charAt(0)) + string.substring(1);
    }

    /**
     * Same precondition as decapitalize; input that already starts upper-case is returned as is.
     */
    public static String capitalize(String string) {
        return Character.isUpperCase(string.charAt(0)) ? string : Character.toUpperCase(string.charAt(0)) + string.substring(1);
    }
}
