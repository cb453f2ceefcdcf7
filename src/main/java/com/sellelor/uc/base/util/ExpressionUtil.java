/*
 * Turns emoticon text such as ":)" into inline image spans and back. A static table maps each
 * emoticon to a drawable and, for each character position, records which ASCII characters can
 * appear there. parse walks a string against that table to collect Expression ranges, and the
 * list-based dealExpression decodes each drawable and covers the range with an ImageSpan.
 * expressionToString looks up an emoticon key from a drawable id, a second dealExpression resolves
 * regex matches to R.drawable fields by reflection, and two helpers escape and unescape & and <.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串与表情符号处理转换类
 * <p/>
 */
public class ExpressionUtil {
    /**
     * @ClassName: Expression
     * @Description: (表情字符串存放对象；及其类型)
     */
    @SuppressWarnings("unused")
    private static class Expression {
        /**
         * Index of the emoticon's first character in the scanned string.
         */
        public int start;

        /**
         * Index of the last character, inclusive; dealExpression adds one when setting the span.
         */
        public int end;

        public int resId;
    }

    private static final String REGEX = "\\[a-z](2)";

    private static Map<String, Integer> eMap = new HashMap<String, Integer>(17);

    /**
     * letters[i][c] is true when some eMap key has character c at position i. It is only a quick
     * per-position filter; eMap.containsKey still decides the match. Rows cover
     * MAX_EXPRESSION_ESCAPE_CHAR positions and columns cover ASCII codes below 127, the same
     * bounds parse checks before indexing.
     */
    private static boolean[][] letters = new boolean[4][127];

    /**
     * 一个表情最多只能有4个字符
     */
    private static final int MAX_EXPRESSION_ESCAPE_CHAR = 4;

    static {
        // Several keys share a drawable (":(" and ":-(" both map to bkx), so the reverse lookup in
        // getKeyByValue is not one-to-one.
        eMap.put(":-(", R.drawable.bkx);
        eMap.put(":)", R.drawable.wx);
        eMap.put(":P", R.drawable.tst);
        eMap.put(":-S", R.drawable.yh);
        eMap.put(";)", R.drawable.zy);
        eMap.put(":(", R.drawable.bkx);
        eMap.put(":-)", R.drawable.wx);
        eMap.put(":-@", R.drawable.fn);
        eMap.put(":^)", R.drawable.bzd);
        eMap.put(":-|", R.drawable.bekc);
        eMap.put(":-D", R.drawable.dx);
        eMap.put(":o)", R.drawable.hx);
        eMap.put(":-*", R.drawable.mm);
        eMap.put("(L)", R.drawable.mxhx);
        eMap.put(";-)", R.drawable.zy);
        eMap.put(":'(", R.drawable.sx);
        eMap.put("(Z)", R.drawable.bns);
        eMap.put(":-#", R.drawable.bz);
        eMap.put("+o(", R.drawable.byy);
        eMap.put(":-P", R.drawable.tst);
        eMap.put("*-)", R.drawable.cs);
        eMap.put("|-)", R.drawable.xs);
        eMap.put(":S", R.drawable.yh);
        eMap.put("(H)", R.drawable.hh);

        // Example: ":-(" sets letters[0][':'], letters[1]['-'] and letters[2]['(']. Each key must
        // be at most four characters of ASCII below 127, or this indexing throws.
        for (final String key : eMap.keySet()) {
            final int len = key.length();
            for (int i = 0; i < len; i++) {
                letters[i][key.charAt(i)] = true;
            }
        }
    }

    /**
     * Handles one regex match per call. It strips the first and last characters from the first
     * match at or after start, treats the rest as an R.drawable field name, and spans that
     * drawable as an image. It then recurses from the end of that match, so the recursion depth
     * equals the number of spans set. A name with no such field throws NoSuchFieldException.
     */
    public static void dealExpression(Context context, SpannableString spannableString, Pattern patten, int start)
            throws SecurityException, NoSuchFieldException, NumberFormatException, IllegalArgumentException,
            IllegalAccessException {
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            // Matches before start were already handled by an outer call.
            if (matcher.start() < start) {
                continue;
            }
            LogUtil.i("ExpressionUtil", "key = %s", key);
            // Example: a match "[wx]" looks up the field wx.
            Field field = R.drawable.class.getDeclaredField(key.substring(1, key.length() - 1));
            int resId =
                    Integer.parseInt(field.get(null).toString());
            // A zero id leaves this match unspanned, and the loop tries the next one.
            if (resId != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                ImageSpan imageSpan = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE);
                int end = matcher.start() + key.length();
                spannableString.setSpan(imageSpan, matcher.start(), end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 不包括前后
                if (end < spannableString.length()) {
                    // 如果整个字符串还未验证完，则继续
                    dealExpression(context, spannableString, patten, end);
                }

                // The recursive call has already processed everything after end, so this loop
                // stops.
                break;
            }
        }
    }

    public static void dealExpression(Context context, SpannableString spanStr, List<Expression> exps, boolean smallSmiley) {
        Resources resources = context.getResources();
        for (Expression exp : exps) {
            Bitmap bitmap = BitmapFactory.decodeResource(resources, exp.resId);
            ImageSpan span;
            if (smallSmiley) {
                // This constructor takes no Context, so the drawable is built without the app's
                // resources and can render at a different size than the Context variant used
                // otherwise.
                span = new ImageSpan(bitmap);
            } else {
                span = new ImageSpan(context, bitmap);
            }
            // exp.end is inclusive and setSpan's end is exclusive; ":)" at 3..4 is spanned over 3
            // to 5.
            spanStr.setSpan(span, exp.start, exp.end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 不包括前后
        }
    }

    /**
     * para: context 上下文; str: 字符串; showSmallSmiley 表情大小是否使用小图标 ,return 存放个SpannableString
     */
    public static SpannableString stringToExpression(Context context, String str, boolean showSmallSmiley) {
        List<Expression> exps = parse(str);
        SpannableString spannableString = new SpannableString(str);
        if (!TextUtils.isEmpty(spannableString)) {
            dealExpression(context, spannableString, exps, showSmallSmiley);
        }
        return spannableString;
    }

    /**
     * Scans left to right, building a candidate in tmp while each character is allowed at its
     * position. As soon as a candidate of two or more characters is an eMap key it is recorded, so
     * the shortest matching key wins and matches never overlap. Example: "a:)b" rejects 'a',
     * accepts ':' then ')', and ":)" yields start 1, end 2.
     */
    public static List<Expression> parse(String str) {
        List<Expression> exps = new ArrayList<Expression>(0);
        if (!TextUtils.isEmpty(str)) {
            final int length = str.length();
            char[] tmp = new char[MAX_EXPRESSION_ESCAPE_CHAR];
            int count = 0;
            for (int i = 0; i < length; i++) {
                final char c = str.charAt(i);
                // The range check on c guards the letters index, so any non-ASCII character ends a
                // candidate.
                if (count < MAX_EXPRESSION_ESCAPE_CHAR && c > 0 && c < 127 && letters[count][c]) {
                    tmp[count++] = c;
                    if (count >= 2) { // 要求表情的转义符最少2个字符
                        final String key = String.valueOf(tmp, 0, count);
                        if (eMap.containsKey(key)) {
                            Expression exp = new Expression();
                            // The candidate ends at i, so it began count - 1 characters earlier.
                            exp.start = i - count + 1;
                            exp.end = i;
                            exp.resId = eMap.get(key);
                            exps.add(exp);
                            count = 0;
                        }
                    }
                } else {
                    // Rewinds so that, after the loop's increment, scanning resumes at the
                    // candidate's second character. Example: in "::)" the second ':' is not
                    // allowed at position 1, so i goes back to 0 and then ":)" is found at 1..2.
                    // With count 0 the character is simply skipped.
                    i -= count;
                    count = 0;
                }
            }
        }

        return exps;
    }

    /**
     * Returns an empty SpannableString when resId is not an emoticon drawable; otherwise the text
     * is the key, covered by the image.
     */
    public static SpannableString expressionToString(Context context, int resId, String name) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        ImageSpan imageSpan = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BASELINE);
        String key = getKeyByValue(resId);
        SpannableString spannableString;
        if (!TextUtils.isEmpty(key)) {
            spannableString = new SpannableString(key);
            spannableString.setSpan(imageSpan, 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString = new SpannableString("");
        }
        return spannableString;
    }

    /**
     * Linear scan of eMap that returns null when no key matches. When several keys share resId, it
     * returns whichever one HashMap iteration yields first, an order the map does not define.
     */
    private static String getKeyByValue(int resId) {
        Iterator<String> it = eMap.keySet().iterator();
        String key;
        int value;
        while (it.hasNext()) {
            key = it.next();
            value = eMap.get(key);
            if (resId == value) {
                return key;
            }
        }

        return null;
    }

    /**
     * 替换特殊字符，如：&，<
     * @param src 源字符串
     * @return 替换后的字符串
     */
    public static String replaceSpecialLetter(String src) {
        // "&" is escaped first. Otherwise the "&" inside the "&lt;" just produced would be escaped
        // again. Null is returned unchanged.
        src = src != null ? src.replace("&", "&amp;") : src;
        src = src != null ? src.replace("<", "&lt;") : src;
        return src;
    }

    /**
     * 还原特殊字符，如：&lt为<,&gt为>，&amp为&
     * @param src 源字符串
     * @return 替换后的字符串
     */
    public static String restoreSpecialLetter(String src) {
        // Null passes through unchanged.
        src = src != null ? src.replace("&amp;", "&") : src;
        src = src != null ? src.replace("&lt;", "<") : src;
        // Also restores "&gt;", which replaceSpecialLetter never produces.
        src = src != null ? src.replace("&gt;", ">") : src;
        return src;
    }
}
