package com.sellelor.uc.base.util;

import android.util.SparseArray;

import org.json.JSONArray;

/**
 * Text helpers of the older managers and parsers; they share their work with {@link StringUtil2}.
 */
public class StringUtil
{
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static boolean isEmpty(String text)
    {
        return StringUtil2.isEmpty(text);
    }

    public static int parseStringToInt(String text)
    {
        return StringUtil2.parseInt(text, 0);
    }

    public static int parseStringToInt(String text, int defaultValue)
    {
        return StringUtil2.parseInt(text, defaultValue);
    }

    public static long parseStringToLong(String text, long defaultValue)
    {
        return StringUtil2.parseLong(text, defaultValue);
    }

    public static String urlDecode(String text)
    {
        return StringUtil2.urlDecode(text);
    }

    public static String urlEncode(String text)
    {
        return StringUtil2.escape(text);
    }

    public static String getFileLength(long bytes)
    {
        return StringUtil2.formatFileSize(bytes, 2);
    }

    public static String getFileLength(long bytes, int decimals)
    {
        return StringUtil2.formatFileSize(bytes, decimals);
    }

    public static String getPinYinGroup(String pinyinText)
    {
        return StringUtil2.getPinYinGroup(pinyinText);
    }

    /** The elements of a JSON array joined with commas (the avatar ids of a group logo). */
    public static String parseJsonIntArrayToStr(JSONArray array)
    {
        return StringUtil2.joinArray(array);
    }

    public static int[] parseJsonArrayToIntArray(JSONArray array)
    {
        return StringUtil2.toIntArray(array);
    }

    public static JSONArray parseIntArrayToJsonArray(int[] values)
    {
        return StringUtil2.toJSONArray(values);
    }

    public static String parseIntArrayToStr(int[] values)
    {
        return StringUtil2.join(values);
    }

    public static int[] getKeysFromSparseArray(SparseArray<?> array)
    {
        if (array == null)
        {
            return new int[0];
        }
        int[] keys = new int[array.size()];
        for (int i = 0; i < keys.length; i++)
        {
            keys[i] = array.keyAt(i);
        }
        return keys;
    }

    /** dest followed by src, in a new array; a null array counts as empty. */
    public static int[] copy(int[] src, int[] dest)
    {
        int[] a = dest == null ? new int[0] : dest;
        int[] b = src == null ? new int[0] : src;
        int[] result = new int[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static String bytesToHexString(byte[] data)
    {
        if (data == null)
        {
            return "";
        }
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++)
        {
            chars[2 * i] = HEX[(data[i] >> 4) & 0x0f];
            chars[2 * i + 1] = HEX[data[i] & 0x0f];
        }
        return new String(chars);
    }

    public static CharSequence createContacterSpannable(String text, SparseArray<String> users)
    {
        return StringUtil2.linkUserNames(text, users);
    }
}
