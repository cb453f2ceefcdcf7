/*
 * Turns emoticon text such as ":)" into inline image spans, and maps a drawable back to its
 * emoticon. A static table maps each emoticon to a drawable, and a position-by-character table
 * built from it lets parseSmileys scan text in one pass. Each hit is recorded with its start,
 * inclusive end and drawable. applySpans then decodes each drawable and places an ImageSpan over
 * the matched characters. createImageText works in the other direction, and the two escape methods
 * handle & and < in text.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.sellelor.uc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmileyUtil {
    private static Map<String, Integer> smileyResMap;
    /**
     * smileyCharMap[i][c] is true when some emoticon has character c at index i. Four rows allow
     * names up to four characters, and 128 columns cover ASCII, so parseSmileys indexes it only
     * for codes 1 to 127.
     */
    private static boolean[][] smileyCharMap;

    static {
        smileyResMap = new HashMap<String, Integer>(17);
        smileyCharMap = new boolean[4][128];
        smileyResMap.put(":-(", R.drawable.bkx);
        smileyResMap.put(":)", R.drawable.wx);
        smileyResMap.put(":P", R.drawable.tst);
        smileyResMap.put(":-S", R.drawable.yh);
        smileyResMap.put(";)", R.drawable.zy);
        smileyResMap.put(":(", R.drawable.bkx);
        smileyResMap.put(":-)", R.drawable.wx);
        smileyResMap.put(":-@", R.drawable.fn);
        smileyResMap.put(":^)", R.drawable.bzd);
        smileyResMap.put(":-|", R.drawable.bekc);
        smileyResMap.put(":-D", R.drawable.dx);
        smileyResMap.put(":o)", R.drawable.hx);
        smileyResMap.put(":-*", R.drawable.mm);
        smileyResMap.put("(L)", R.drawable.mxhx);
        smileyResMap.put(";-)", R.drawable.zy);
        smileyResMap.put(":'(", R.drawable.sx);
        smileyResMap.put("(Z)", R.drawable.bns);
        smileyResMap.put(":-#", R.drawable.bz);
        smileyResMap.put("+o(", R.drawable.byy);
        smileyResMap.put(":-P", R.drawable.tst);
        smileyResMap.put("*-)", R.drawable.cs);
        smileyResMap.put("|-)", R.drawable.xs);
        smileyResMap.put(":S", R.drawable.yh);
        smileyResMap.put("(H)", R.drawable.hh);

        for (String smileyName : smileyResMap.keySet()) {
            final int stop = smileyName.length();
            for (int i = 0; i < stop; i++) {
                final char c = smileyName.charAt(i);
                smileyCharMap[i][c] = true;
            }
        }
    }

    /**
     * Parses first, then returns the plain string unchanged when the text is empty.
     */
    public static SpannableString buildSmileyText(Context context, String text,
                                                  boolean useContext) {
        List<SmileyMatch> matches = parseSmileys(text);
        SpannableString sstring = new SpannableString(text);
        if (TextUtils.isEmpty(sstring))
            return sstring;
        applySpans(context, sstring, matches, useContext);
        return sstring;
    }

    /**
     * Collects characters while each one fits the position table, and from length 2 on looks the
     * collected text up in the map. The first hit is recorded and matching starts over after it.
     * When a character does not fit, the scan backs up to one past the start of the partial match.
     * For "a:)", 'a' fails, ':' starts a match, and ')' completes ":)", giving start 1 and end 2.
     */
    public static List<SmileyMatch> parseSmileys(String text) {
        List<SmileyMatch> matches = new ArrayList<SmileyMatch>(0);
        if (TextUtils.isEmpty(text)) {
            return matches;
        }

        final int stop = text.length();
        final char[] name = new char[4];
        int matchLength = 0;
        for (int cur = 0; cur < stop; cur++) {
            final char ch = text.charAt(cur);

            // The length bound also makes a fifth collected character fail and forces a backtrack;
            // no key is longer than three characters.
            if (matchLength < name.length && ch > 0 && ch <= 127
                    && smileyCharMap[matchLength][ch]) {
                final int newLength = matchLength + 1;
                name[matchLength] = ch;
                if (newLength < 2) {
                    matchLength = newLength;
                    continue;
                }
                // check the smiley list
                final String temp = String.valueOf(name, 0, newLength);
                if (!smileyResMap.containsKey(temp)) {
                    matchLength = newLength;
                    continue;
                }
                SmileyMatch smiley = new SmileyMatch();
                smiley.start = cur - newLength + 1;
                smiley.end = cur;
                smiley.resId = smileyResMap.get(temp);
                matches.add(smiley);
            } else {
                // restart matching one character after the failed match start
                cur -= matchLength;
            }
            // Reached after a recorded match or a backtrack; both restart matching from length
            // zero.
            matchLength = 0;
        }

        return matches;
    }

    public static void applySpans(Context context, SpannableString text,
                                  List<SmileyMatch> matches, boolean useContext) {
        Resources r = context.getResources();
        for (SmileyMatch sm : matches) {
            Bitmap bmap = BitmapFactory.decodeResource(r, sm.resId);
            // useContext true selects the ImageSpan constructor without a Context, and false
            // passes the Context.
            Object span = useContext ? new ImageSpan(bmap) : new ImageSpan(context, bmap);
            // end is inclusive, so end + 1 is the exclusive end of the span.
            text.setSpan(span, sm.start, sm.end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static class SmileyMatch {
        public int start;
        public int end;
        public int resId;
    }

    /**
     * The bitmap is decoded before the id is checked. An id with no emoticon in the table returns
     * an empty SpannableString.
     */
    public static SpannableString createImageText(Context ctx, int emojiResId, String emojiText) {
        Bitmap emojiBitmap = BitmapFactory.decodeResource(ctx.getResources(), emojiResId);
        ImageSpan spanImage = new ImageSpan(ctx, emojiBitmap, ImageSpan.ALIGN_BASELINE);

        String content = findSmileyText(emojiResId);
        if (!TextUtils.isEmpty(content)) {
            SpannableString spanString = new SpannableString(content);
            spanString.setSpan(spanImage, 0, content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanString;
        } else {
            return new SpannableString("");
        }
    }

    /**
     * Several emoticons share a drawable, such as ":)" and ":-)" both mapped to R.drawable.wx, so
     * the text returned depends on HashMap iteration order. Returns null when no emoticon maps to
     * the id.
     */
    private static String findSmileyText(int emojiResId) {
        for (String smileyName : smileyResMap.keySet()) {
            if (emojiResId == smileyResMap.get(smileyName)) {
                return smileyName;
            }
        }
        return null;
    }

    /**
     * "&" is replaced first so the "&" of "&lt;" is not escaped again: "<&" becomes "&lt;&amp;".
     * ">" is left as is.
     */
    public static String escapeHtml(String src) {
        String dst = src;
        if (dst != null) {
            dst = dst.replace("&", "&amp;");
            dst = dst.replace("<", "&lt;");
        }
        return dst;
    }

    /**
     * Also maps "&gt;", which escapeHtml never produces.
     */
    public static String unescapeHtml(String src) {
        String dst = src;
        if (dst != null) {
            dst = dst.replace("&amp;", "&");
            dst = dst.replace("&lt;", "<");
            dst = dst.replace("&gt;", ">");
        }
        return dst;
    }
}
