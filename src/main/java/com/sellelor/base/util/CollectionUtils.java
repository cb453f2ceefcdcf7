package com.sellelor.base.util;

import android.graphics.Paint;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emptiness checks for strings, arrays and collections, and the text helpers of the base library
 * (lengths and truncation, sizes, links, mentions, completed-item styles).
 */
public class CollectionUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /** "@name" up to the next blank, as MentionHelper inserts it ("@Ann ") */
    private static final Pattern MENTION = Pattern.compile("@([^@\\s]+)");
    private static final Pattern TAG = Pattern.compile("<[^>]+>");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(long[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    /** null, or an empty string, collection, map or array */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        } else if (obj instanceof CharSequence) {
            return isEmpty((CharSequence) obj);
        } else if (obj instanceof Collection) {
            return isEmpty((Collection<?>) obj);
        } else if (obj instanceof Map) {
            return isEmpty((Map<?, ?>) obj);
        } else if (obj instanceof Object[]) {
            return isEmpty((Object[]) obj);
        } else if (obj instanceof long[]) {
            return isEmpty((long[]) obj);
        } else if (obj instanceof int[]) {
            return isEmpty((int[]) obj);
        }
        return false;
    }

    /** null, empty or whitespace only */
    public static boolean isBlank(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean isBlank(Collection<?> collection) {
        return isEmpty(collection);
    }

    /**
     * Returns a new array: array (null counts as empty) with str appended.
     */
    public static String[] appendString(String[] array, String str) {
        if (array == null) {
            return new String[]{str};
        }
        String[] result = new String[array.length + 1];
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = str;
        return result;
    }

    /** number of characters (code points); 0 for null */
    public static int getLength(String str) {
        return str == null ? 0 : str.codePointCount(0, str.length());
    }

    public static int getTextLength(CharSequence str) {
        return str == null ? 0 : getLength(str.toString());
    }

    /** length in UTF-8 bytes; 0 for null */
    public static int byteLength(String str) {
        return str == null ? 0 : str.getBytes(UTF_8).length;
    }

    public static int getByteLength(String str) {
        return byteLength(str);
    }

    /**
     * The first maxLength characters (code points) of str; str itself when it is not longer.
     */
    public static String truncate(String str, int maxLength) {
        if (str == null || getLength(str) <= maxLength) {
            return str;
        }
        return str.substring(0, str.offsetByCodePoints(0, Math.max(maxLength, 0)));
    }

    /**
     * The longest prefix of str whose UTF-8 form fits in maxBytes; no character is cut in half.
     */
    public static String truncateBytes(String str, int maxBytes) {
        if (str == null || byteLength(str) <= maxBytes) {
            return str;
        }
        int bytes = 0;
        int i = 0;
        while (i < str.length()) {
            int cp = str.codePointAt(i);
            int len = new String(Character.toChars(cp)).getBytes(UTF_8).length;
            if (bytes + len > maxBytes) {
                break;
            }
            bytes += len;
            i += Character.charCount(cp);
        }
        return str.substring(0, i);
    }

    /** e.g. 1536 gives "1.5KB", 0 gives "0B" */
    public static String formatFileSize(long size) {
        return formatFileSize(size, 1);
    }

    /**
     * Size in B, KB, MB, GB or TB with at most the given number of decimals.
     */
    public static String formatFileSize(long size, int decimals) {
        if (size <= 0) {
            return "0B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = (int) (Math.log10(size) / Math.log10(1024));
        unit = Math.min(unit, units.length - 1);
        StringBuilder pattern = new StringBuilder("#,##0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('#');
            }
        }
        return new DecimalFormat(pattern.toString()).format(size / Math.pow(1024, unit)) + units[unit];
    }

    public static String formatSize(long size) {
        return formatFileSize(size);
    }

    /**
     * Text as it is sent: line breaks unified to "\n".
     */
    public static String formatText(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    /** str without surrounding blanks; null stays null */
    public static String normalizeUrl(String url) {
        return url == null ? null : url.trim();
    }

    /** true when the whole text is one web address */
    public static boolean isUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    /**
     * content with every occurrence of keyword (ignoring case) in the given color.
     */
    public static CharSequence highlightKeyword(String content, String keyword, int color) {
        if (content == null || isEmpty(keyword)) {
            return content;
        }
        SpannableString span = new SpannableString(content);
        String lower = content.toLowerCase(Locale.getDefault());
        String key = keyword.toLowerCase(Locale.getDefault());
        int from = 0;
        int index;
        while ((index = lower.indexOf(key, from)) >= 0) {
            span.setSpan(new ForegroundColorSpan(color), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = index + key.length();
        }
        return span;
    }

    /** the names mentioned as "@name" in text, in order */
    public static List<String> parseMentionNames(String text) {
        List<String> names = new ArrayList<String>();
        if (text == null) {
            return names;
        }
        Matcher matcher = MENTION.matcher(text);
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        return names;
    }

    /** text without markup tags and with entities decoded */
    public static String toPlainText(String text) {
        if (text == null) {
            return "";
        }
        if (!TAG.matcher(text).find() && text.indexOf('&') < 0) {
            return text;
        }
        return Html.fromHtml(text).toString().trim();
    }

    /** one-line plain text, as shown in a notification */
    public static String toDisplayText(String text) {
        return toPlainText(text).replace('\n', ' ').replace('\r', ' ');
    }

    public static void setColoredText(TextView view, String text, int color) {
        view.setText(text);
        view.setTextColor(color);
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** strikes the text through when complete, and clears the strike otherwise */
    public static void setCompleteStrike(TextView view, boolean complete) {
        int flags = view.getPaintFlags();
        view.setPaintFlags(complete ? flags | Paint.STRIKE_THRU_TEXT_FLAG : flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public static void applyCompleteStyle(TextView view, boolean complete) {
        setCompleteStrike(view, complete);
    }
}
