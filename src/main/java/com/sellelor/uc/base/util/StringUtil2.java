package com.sellelor.uc.base.util;

import android.icu.text.Transliterator;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.SparseArray;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers: emptiness, number parsing with a fallback, url coding of the text the servers
 * take url-encoded, file sizes for display, joins, pinyin sort keys and digests.
 */
public class StringUtil2
{
    private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z/][^>]*>");

    private static final String CONTACTER_URI = "gnet://com.sellelor.uc/contacter/";

    private static Transliterator pinyin;

    public static boolean isEmpty(String text)
    {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text)
    {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isEqual(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public static String nullToEmpty(String text)
    {
        return text == null ? "" : text;
    }

    public static String trimOrEmpty(String text)
    {
        return text == null ? "" : text.trim();
    }

    /** Description text of a code snippet: trimmed, never null. */
    public static String formatText(String text)
    {
        return trimOrEmpty(text);
    }

    /** The part of the text from start to end, both clamped to the text. */
    public static String safeSubstring(String text, int start, int end)
    {
        if (text == null)
        {
            return null;
        }
        int from = Math.max(0, Math.min(start, text.length()));
        int to = Math.max(from, Math.min(end, text.length()));
        return text.substring(from, to);
    }

    public static int parseInt(String text)
    {
        return parseInt(text, 0);
    }

    public static int parseInt(String text, int defaultValue)
    {
        if (text == null)
        {
            return defaultValue;
        }
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public static long parseLong(String text, long defaultValue)
    {
        if (text == null)
        {
            return defaultValue;
        }
        try
        {
            return Long.parseLong(text.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public static float parseFloat(String text, float defaultValue)
    {
        if (text == null)
        {
            return defaultValue;
        }
        try
        {
            return Float.parseFloat(text.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /** A number, or a text of one, as a long; anything else gives the default. */
    public static long toTimestamp(Object value, long defaultValue)
    {
        if (value instanceof Number)
        {
            return ((Number) value).longValue();
        }
        if (value instanceof String)
        {
            return parseLong((String) value, defaultValue);
        }
        return defaultValue;
    }

    /** UTF-8 url encoding, with spaces as %20: the servers decode the texts they take this way. */
    public static String escape(String text)
    {
        if (text == null)
        {
            return null;
        }
        try
        {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e)
        {
            return text;
        }
    }

    /** UTF-8 url decoding; a text that is not url-encoded comes back as it is. */
    public static String urlDecode(String text)
    {
        if (text == null)
        {
            return null;
        }
        try
        {
            return URLDecoder.decode(text, "UTF-8");
        }
        catch (IllegalArgumentException e)
        {
            return text;
        }
        catch (UnsupportedEncodingException e)
        {
            return text;
        }
    }

    public static String normalize(String text)
    {
        return urlDecode(text);
    }

    public static String toDisplayText(String text)
    {
        return nullToEmpty(urlDecode(text));
    }

    /** Sort key of a name: its pinyin, lower case; with withTones false the tone marks are dropped. */
    public static String normalize(String text, boolean withTones)
    {
        return toPinyin(text, withTones).toLowerCase(Locale.ROOT);
    }

    /** A JSON object text, "{}" for an empty one. */
    public static String normalizeJson(String text)
    {
        return isBlank(text) ? "{}" : text;
    }

    /** Html for WebView.loadData: the characters it takes as url syntax are escaped. */
    public static String escapeForWebView(String html)
    {
        if (html == null)
        {
            return "";
        }
        return html.replace("%", "%25").replace("#", "%23").replace("'", "%27").replace("?", "%3f");
    }

    public static boolean containsHtml(String text)
    {
        return text != null && HTML_TAG.matcher(text).find();
    }

    public static boolean isHttpUrl(String text)
    {
        if (text == null)
        {
            return false;
        }
        String lower = text.trim().toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isUrl(String text)
    {
        return isHttpUrl(text) || (text != null && text.trim().toLowerCase(Locale.ROOT).startsWith("www."));
    }

    /** Has a Chinese (CJK) character. */
    public static boolean isChinese(String text)
    {
        if (text == null)
        {
            return false;
        }
        for (int i = 0; i < text.length(); i++)
        {
            if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HAN)
            {
                return true;
            }
        }
        return false;
    }

    public static String formatFileSize(long bytes)
    {
        return formatFileSize(bytes, 2);
    }

    public static String formatFileSize(long bytes, int decimals)
    {
        if (bytes < 1024)
        {
            return Math.max(0, bytes) + " B";
        }
        String[] units = { "KB", "MB", "GB", "TB" };
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1)
        {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%." + Math.max(0, decimals) + "f %s", value, units[unit]);
    }

    public static String join(int[] values)
    {
        if (values == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
                sb.append(',');
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static String join(List<?> values)
    {
        return join(values, ",");
    }

    public static String join(List<?> values, String separator)
    {
        if (values == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object value : values)
        {
            if (sb.length() > 0)
                sb.append(separator);
            sb.append(value);
        }
        return sb.toString();
    }

    /** The elements of the array joined with commas. */
    public static String joinArray(JSONArray array)
    {
        if (array == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length(); i++)
        {
            if (i > 0)
                sb.append(',');
            sb.append(array.opt(i));
        }
        return sb.toString();
    }

    public static int[] toIntArray(List<Integer> values)
    {
        if (values == null)
        {
            return new int[0];
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++)
        {
            Integer value = values.get(i);
            result[i] = value == null ? 0 : value;
        }
        return result;
    }

    public static int[] toIntArray(JSONArray array)
    {
        if (array == null)
        {
            return new int[0];
        }
        int[] result = new int[array.length()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = array.optInt(i);
        }
        return result;
    }

    public static JSONArray toJSONArray(int[] values)
    {
        JSONArray array = new JSONArray();
        if (values != null)
        {
            for (int value : values)
            {
                array.put(value);
            }
        }
        return array;
    }

    /** Hex digest of the UTF-8 text with the algorithm ("MD5", "SHA1", ...); null when unknown. */
    public static String hash(String text, String algorithm)
    {
        if (text == null)
        {
            return null;
        }
        try
        {
            String name = "SHA1".equalsIgnoreCase(algorithm) ? "SHA-1" : algorithm;
            byte[] digest = MessageDigest.getInstance(name).digest(text.getBytes("UTF-8"));
            return StringUtil.bytesToHexString(digest);
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
        catch (UnsupportedEncodingException e)
        {
            return null;
        }
    }

    /**
     * The text with each user name of the array (id to name) as a link to that user's card.
     */
    public static CharSequence linkUserNames(String text, SparseArray<String> users)
    {
        if (text == null)
        {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (users == null)
        {
            return span;
        }
        for (int i = 0; i < users.size(); i++)
        {
            String name = users.valueAt(i);
            if (isEmpty(name))
            {
                continue;
            }
            int from = 0;
            int index;
            while ((index = text.indexOf(name, from)) >= 0)
            {
                span.setSpan(new URLSpan(CONTACTER_URI + users.keyAt(i)), index, index + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = index + name.length();
            }
        }
        return span;
    }

    /** Pinyin of the Chinese characters, other characters kept; syllables apart by spaces. */
    public static String toPinyin(String text, boolean withTones)
    {
        if (isEmpty(text))
        {
            return "";
        }
        if (!isChinese(text))
        {
            return text;
        }
        String result;
        synchronized (StringUtil2.class)
        {
            if (pinyin == null)
            {
                pinyin = Transliterator.getInstance("Han-Latin");
            }
            result = pinyin.transliterate(text);
        }
        if (!withTones)
        {
            result = java.text.Normalizer.normalize(result, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        }
        return result.trim();
    }

    /** Lower-case pinyin without spaces, as names are sorted. */
    public static String buildSortKey(String text)
    {
        return toPinyin(text, false).replace(" ", "").toLowerCase(Locale.ROOT);
    }

    /** Upper-case first letter of the (pinyin of the) text, "#" when it is not a letter. */
    public static String toSortLetter(String text, boolean withTones)
    {
        return getFirstLetter(toPinyin(text, withTones));
    }

    public static String getFirstLetter(String text)
    {
        if (isEmpty(text))
        {
            return "#";
        }
        char c = Character.toUpperCase(text.charAt(0));
        return (c >= 'A' && c <= 'Z') ? String.valueOf(c) : "#";
    }

    /** First letters of the syllables of a pinyin text, lower case: "zhang san" gives "zs". */
    public static String getPinYinGroup(String pinyinText)
    {
        if (isEmpty(pinyinText))
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : pinyinText.trim().split("[\\s,]+"))
        {
            if (part.length() > 0)
            {
                sb.append(Character.toLowerCase(part.charAt(0)));
            }
        }
        return sb.toString();
    }
}
