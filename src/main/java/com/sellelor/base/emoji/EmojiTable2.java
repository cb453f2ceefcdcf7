/*
 * Maps emoji code-point sequences to drawable resources and covers matching runs in a Spannable
 * with EmojiSpan images. A static initializer fills one shared HashMap through register, and
 * nothing else writes to it. Lookups use lowercase hex keys in the form toHexPadded and
 * joinCodePoints produce, such as "1f604" or "0031_20e3". applySpans walks a range of text one
 * code point at a time, tries one, then two, then three code points as a key, and attaches a span
 * for the first match.
 */
package com.sellelor.base.emoji;

import android.content.Context;
import android.text.Spannable;

import com.sellelor.base.R;

import java.util.HashMap;

public class EmojiTable2 {

    /**
     * Holds one entry per accepted code-point sequence, keyed by the EmojiSequence's hexName.
     * Several keys can point at entries that share one drawable. Only register writes it, and
     * register runs only from the static block, so the map is complete once the class is loaded.
     */
    private final static HashMap<String, EmojiSequence> emojiMap = new HashMap<String, EmojiSequence>();

    static {
        // Each call takes an array of alternative code-point sequences plus the drawable that all
        // of them show. A plain emoji is a single one-element sequence.
        register(new int[][]{{0x0001F604}}, R.drawable.emoji_1f604);
        register(new int[][]{{0x0001F60A}}, R.drawable.emoji_1f60a);
        register(new int[][]{{0x0001F603}}, R.drawable.emoji_1f603);
        register(new int[][]{{0x0001F60D}}, R.drawable.emoji_1f60d);
        register(new int[][]{{0x0000263A}}, R.drawable.emoji_263a);
        register(new int[][]{{0x0001F61A}}, R.drawable.emoji_1f61a);
        register(new int[][]{{0x0001F633}}, R.drawable.emoji_1f633);
        register(new int[][]{{0x0001F632}}, R.drawable.emoji_1f632);
        register(new int[][]{{0x0001F613}}, R.drawable.emoji_1f613);
        register(new int[][]{{0x0001F601}}, R.drawable.emoji_1f601);
        register(new int[][]{{0x0001F61C}}, R.drawable.emoji_1f61c);
        register(new int[][]{{0x0001F60C}}, R.drawable.emoji_1f60c);
        register(new int[][]{{0x0001F62A}}, R.drawable.emoji_1f62a);
        register(new int[][]{{0x0001F609}}, R.drawable.emoji_1f609);
        register(new int[][]{{0x0001F60F}}, R.drawable.emoji_1f60f);
        register(new int[][]{{0x0001F61E}}, R.drawable.emoji_1f61e);

        register(new int[][]{{0x0001F614}}, R.drawable.emoji_1f614);
        register(new int[][]{{0x0001F622}}, R.drawable.emoji_1f622);
        register(new int[][]{{0x0001F602}}, R.drawable.emoji_1f602);
        register(new int[][]{{0x0001F62D}}, R.drawable.emoji_1f62d);
        register(new int[][]{{0x0001F631}}, R.drawable.emoji_1f631);

        register(new int[][]{{0x0001F621}}, R.drawable.emoji_1f621);
        register(new int[][]{{0x0001F616}}, R.drawable.emoji_1f616);
        register(new int[][]{{0x0001F637}}, R.drawable.emoji_1f637);
        register(new int[][]{{0x0001F612}}, R.drawable.emoji_1f612);
        register(new int[][]{{0x0001F61D}}, R.drawable.emoji_1f61d);

        register(new int[][]{{0x0001F618}}, R.drawable.emoji_1f618);
        register(new int[][]{{0x0001F628}}, R.drawable.emoji_1f628);
        register(new int[][]{{0x0001F47F}}, R.drawable.emoji_1f47f);
        register(new int[][]{{0x0001F625}}, R.drawable.emoji_1f625);
        register(new int[][]{{0x0001F630}}, R.drawable.emoji_1f630);

        register(new int[][]{{0x0001F623}}, R.drawable.emoji_1f623);
        register(new int[][]{{0x0001F620}}, R.drawable.emoji_1f620);
        register(new int[][]{{0x0001F64F}}, R.drawable.emoji_1f64f);
        register(new int[][]{{0x0001F44D}}, R.drawable.emoji_1f44d);
        register(new int[][]{{0x0001F44E}}, R.drawable.emoji_1f44e);

        register(new int[][]{{0x0001F44C}}, R.drawable.emoji_1f44c);
        register(new int[][]{{0x0000270A}}, R.drawable.emoji_270a);
        register(new int[][]{{0x0001F4AA}}, R.drawable.emoji_1f4aa);
        register(new int[][]{{0x0000270C}}, R.drawable.emoji_270c);
        register(new int[][]{{0x0001F44F}}, R.drawable.emoji_1f44f);

        register(new int[][]{{0x0001F64C}}, R.drawable.emoji_1f64c);
        register(new int[][]{{0x0000261D}}, R.drawable.emoji_261d);
        register(new int[][]{{0x0001F446}}, R.drawable.emoji_1f446);
        register(new int[][]{{0x0001F449}}, R.drawable.emoji_1f449);
        register(new int[][]{{0x0001F447}}, R.drawable.emoji_1f447);

        register(new int[][]{{0x0001F448}}, R.drawable.emoji_1f448);
        register(new int[][]{{0x0001F440}}, R.drawable.emoji_1f440);
        register(new int[][]{{0x0001F444}}, R.drawable.emoji_1f444);
        register(new int[][]{{0x00002764}}, R.drawable.emoji_2764);
        register(new int[][]{{0x0001F494}}, R.drawable.emoji_1f494);

        register(new int[][]{{0x000026a1}}, R.drawable.emoji_26a1);
        register(new int[][]{{0x0001F319}}, R.drawable.emoji_1f319);
        register(new int[][]{{0x00002728}}, R.drawable.emoji_2728);
        register(new int[][]{{0x00002600}}, R.drawable.emoji_2600);
        register(new int[][]{{0x0001F31F}}, R.drawable.emoji_1f31f);

        register(new int[][]{{0x00002601}}, R.drawable.emoji_2601);
        register(new int[][]{{0x0001F4A6}}, R.drawable.emoji_1f4a6);
        register(new int[][]{{0x0001F4A8}}, R.drawable.emoji_1f4a8);
        register(new int[][]{{0x0001F31F}}, R.drawable.emoji_1f31f);
        register(new int[][]{{0x000026c4}}, R.drawable.emoji_26c4);

        register(new int[][]{{0x0001F343}}, R.drawable.emoji_1f343);
        register(new int[][]{{0x0001F342}}, R.drawable.emoji_1f342);
        register(new int[][]{{0x0001F33B}}, R.drawable.emoji_1f33b);
        register(new int[][]{{0x0001F33A}}, R.drawable.emoji_1f33a);

        register(new int[][]{{0x0001f380}}, R.drawable.emoji_1f380);
        register(new int[][]{{0x0001f381}}, R.drawable.emoji_1f381);
        register(new int[][]{{0x0001f382}}, R.drawable.emoji_1f382);
        register(new int[][]{{0x0001f383}}, R.drawable.emoji_1f383);
        register(new int[][]{{0x0001f384}}, R.drawable.emoji_1f384);
        register(new int[][]{{0x0001f385}}, R.drawable.emoji_1f385);

        register(new int[][]{{0x0001f388}}, R.drawable.emoji_1f388);
        register(new int[][]{{0x0001f389}}, R.drawable.emoji_1f389);

        register(new int[][]{{0x0001f38e}}, R.drawable.emoji_1f38e);
        register(new int[][]{{0x0001f49d}}, R.drawable.emoji_1f49d);
        register(new int[][]{{0x0001f451}}, R.drawable.emoji_1f451);
        register(new int[][]{{0x0001f354}}, R.drawable.emoji_1f354);

        register(new int[][]{{0x0001f359}}, R.drawable.emoji_1f359);
        register(new int[][]{{0x0001f361}}, R.drawable.emoji_1f361);
        register(new int[][]{{0x0001f366}}, R.drawable.emoji_1f366);
        register(new int[][]{{0x0001f370}}, R.drawable.emoji_1f370);
        register(new int[][]{{0x0001f35a}}, R.drawable.emoji_1f35a);

        register(new int[][]{{0x0001f35c}}, R.drawable.emoji_1f35c);
        register(new int[][]{{0x0001f35e}}, R.drawable.emoji_1f35e);

        register(new int[][]{{0x0001f37a}}, R.drawable.emoji_1f37a);
        register(new int[][]{{0x0001f37b}}, R.drawable.emoji_1f37b);
        register(new int[][]{{0x0001f4a1}}, R.drawable.emoji_1f4a1);
        register(new int[][]{{0x0001f4a3}}, R.drawable.emoji_1f4a3);
        register(new int[][]{{0x0001f4a4}}, R.drawable.emoji_1f4a4);
        register(new int[][]{{0x0001f4b0}}, R.drawable.emoji_1f4b0);
        register(new int[][]{{0x0001f4bc}}, R.drawable.emoji_1f4bc);
        register(new int[][]{{0x0001f4e2}}, R.drawable.emoji_1f4e2);
        register(new int[][]{{0x0001f3e5}}, R.drawable.emoji_1f3e5);
        register(new int[][]{{0x0001f48a}}, R.drawable.emoji_1f48a);
        register(new int[][]{{0x0001f489}}, R.drawable.emoji_1f489);

        register(new int[][]{{0x000026fd}}, R.drawable.emoji_26fd);
        register(new int[][]{{0x00002708}}, R.drawable.emoji_2708);
        register(new int[][]{{0x0001f684}}, R.drawable.emoji_1f684);
        register(new int[][]{{0x0001f695}}, R.drawable.emoji_1f695);
        register(new int[][]{{0x0001f697}}, R.drawable.emoji_1f697);
        register(new int[][]{{0x0001f6b2}}, R.drawable.emoji_1f6b2);
        register(new int[][]{{0x0001f6a2}}, R.drawable.emoji_1f6a2);
        register(new int[][]{{0x0001f6a5}}, R.drawable.emoji_1f6a5);
        register(new int[][]{{0x000026a0}}, R.drawable.emoji_26a0);

        register(new int[][]{{0x0001f454}}, R.drawable.emoji_1f454);
        register(new int[][]{{0x0001f3a5}}, R.drawable.emoji_1f3a5);
        register(new int[][]{{0x0001f3c0}}, R.drawable.emoji_1f3c0);
        register(new int[][]{{0x0001f3be}}, R.drawable.emoji_1f3be);
        register(new int[][]{{0x000026bd}}, R.drawable.emoji_26bd);
        register(new int[][]{{0x0001f3c3}}, R.drawable.emoji_1f3c3);
        register(new int[][]{{0x0001f3c4}}, R.drawable.emoji_1f3c4);
        register(new int[][]{{0x0001f3bf}}, R.drawable.emoji_1f3bf);
        register(new int[][]{{0x0001f3c6}}, R.drawable.emoji_1f3c6);
        register(new int[][]{{0x0001f3ca}}, R.drawable.emoji_1f3ca);
        register(new int[][]{{0x0001f6a4}}, R.drawable.emoji_1f6a4);

        register(new int[][]{{0x0001f3af}}, R.drawable.emoji_1f3af);
        register(new int[][]{{0x0001f3a4}}, R.drawable.emoji_1f3a4);
        register(new int[][]{{0x000026f3}}, R.drawable.emoji_26f3);
        register(new int[][]{{0x0001f3b1}}, R.drawable.emoji_1f3b1);
        register(new int[][]{{0x0001f300}}, R.drawable.emoji_1f300);
        register(new int[][]{{0x0000260e}}, R.drawable.emoji_260e);
        register(new int[][]{{0x0001f528}}, R.drawable.emoji_1f528);
        register(new int[][]{{0x0001f511}}, R.drawable.emoji_1f511);
        register(new int[][]{{0x0001f512}}, R.drawable.emoji_1f512);
        register(new int[][]{{0x0001f4f7}}, R.drawable.emoji_1f4f7);
        register(new int[][]{{0x0001f4fb}}, R.drawable.emoji_1f4fb);
        register(new int[][]{{0x0001f4f1}}, R.drawable.emoji_1f4f1);

        register(new int[][]{{0x0001f4e0}}, R.drawable.emoji_1f4e0);
        register(new int[][]{{0x0001f4bb}}, R.drawable.emoji_1f4bb);
        register(new int[][]{{0x0001f4bf}}, R.drawable.emoji_1f4bf);
        register(new int[][]{{0x0001f4dd}}, R.drawable.emoji_1f4dd);

        // Code points below 0x1000 still get four hex digits in their key, so 0xA9 is looked up as
        // "00a9".
        register(new int[][]{{0x00A9}}, R.drawable.emoji_00a9);
        register(new int[][]{{0x00ae}}, R.drawable.emoji_00ae);
        register(new int[][]{{0x0001f3a8}}, R.drawable.emoji_1f3a8);
        register(new int[][]{{0x0001f3b5}}, R.drawable.emoji_1f3b5);
        register(new int[][]{{0x0001f3b6}}, R.drawable.emoji_1f3b6);
        register(new int[][]{{0x0001f3e7}}, R.drawable.emoji_1f3e7);

        register(new int[][]{{0x0001f3ab}}, R.drawable.emoji_1f3ab);
        register(new int[][]{{0x0001f4e9}}, R.drawable.emoji_1f4e9);
        register(new int[][]{{0x0001f4eb}}, R.drawable.emoji_1f4eb);

        // Keycaps have two accepted spellings, digit plus 0x20E3 and digit plus 0xFE0F plus
        // 0x20E3. Registering both means that either form in the text resolves to the same image.
        register(new int[][]{{0x31, 0x20E3}, {0x31, 0xFE0F, 0x20E3}}, R.drawable.emoji_0031_20e3);//数字1
        register(new int[][]{{0x32, 0x20E3}, {0x32, 0xFE0F, 0x20E3}}, R.drawable.emoji_0032_20e3);//数字2
        register(new int[][]{{0x33, 0x20E3}, {0x33, 0xFE0F, 0x20E3}}, R.drawable.emoji_0033_20e3);//数字3
        register(new int[][]{{0x34, 0x20E3}, {0x34, 0xFE0F, 0x20E3}}, R.drawable.emoji_0034_20e3);//数字4
        register(new int[][]{{0x35, 0x20E3}, {0x35, 0xFE0F, 0x20E3}}, R.drawable.emoji_0035_20e3);//数字5
        register(new int[][]{{0x36, 0x20E3}, {0x36, 0xFE0F, 0x20E3}}, R.drawable.emoji_0036_20e3);//数字6

        register(new int[][]{{0x37, 0x20E3}, {0x37, 0xFE0F, 0x20E3}}, R.drawable.emoji_0037_20e3);//数字7
        register(new int[][]{{0x38, 0x20E3}, {0x38, 0xFE0F, 0x20E3}}, R.drawable.emoji_0038_20e3);//数字8
        register(new int[][]{{0x39, 0x20E3}, {0x39, 0xFE0F, 0x20E3}}, R.drawable.emoji_0039_20e3);//数字9
        register(new int[][]{{0x30, 0x20E3}, {0x30, 0xFE0F, 0x20E3}}, R.drawable.emoji_0030_20e3);//数字0
        register(new int[][]{{0x2614}}, R.drawable.emoji_2614);
    }


    /**
     * Stores one entry per variant sequence, and each entry gets the full variant list. The
     * category argument is the drawable id given at registration. If two entries end up with the
     * same hexName, the later put replaces the earlier one.
     */
    private static void register(int[][] codepoints, int category) {
        for (int[] codepoint : codepoints) {
            EmojiSequence emoji = new EmojiSequence(codepoint, category, codepoints);
            emojiMap.put(emoji.hexName, emoji);
        }
    }

    /**
     * Returns the stored category, which is the drawable id given at registration. It returns 0
     * when nothing matches, and applySpans treats 0 as "no emoji". The key is lowercased first, so
     * "1F604" and "1f604" both hit. A null hexCode throws from toLowerCase.
     */
    public static int getResId(String hexCode) {
        EmojiSequence emoji = emojiMap.get(hexCode.toLowerCase());
        if (emoji != null) {
            return emoji.category;
        }
        return 0;
    }

    /**
     * Uses the same case-insensitive lookup as getResId, but returns the whole entry, or null when
     * the key is absent.
     */
    public static EmojiSequence getEmojiByKey(String hexCode) {
        return emojiMap.get(hexCode.toLowerCase());
    }

    /**
     * Turns a single code point into its key. For example, 0x263A becomes "263a" and 0x1F604
     * becomes "1f604". Multi-code-point sequences are never found here.
     */
    public static EmojiSequence getEmojiByCodePoint(int c) {
        return getEmojiByKey(toHexPadded(c));
    }

    /**
     * Falls back to an empty string rather than null when the key is unknown, so callers can
     * append the result directly.
     */
    public static String getEmojiText(String hexCode) {
        EmojiSequence emoji = getEmojiByKey(hexCode);
        if (emoji != null) {
            return emoji.unicodeText;
        }
        return "";
    }


    /**
     * Rebuilds the emoji spans for text from start onward. The margin, verticalAlignment and left
     * values are passed unchanged to every EmojiSpan created.
     */
    public static void applySpans(Context context, Spannable text, int margin, int verticalAlignment, int left, int start, int length) {

        // Example: for a text of length 10 with start 2, length 3 gives end 5. Length 8 fails 8 <
        // 8 and keeps end at 10, as does length -1.
        int end = text.length();
        // length若为负数或超过text的剩余长度范围，则取text最大长度
        if ((length >= 0) && (length < end - start))
            end = length + start;

        // 删除之前添加的emojis
        EmojiSpan[] spansToRemove = text.getSpans(0, text.length(), EmojiSpan.class);
        // The removal covers the whole text, not just the scanned range, so spans outside [start,
        // end) are lost as well.
        for (EmojiSpan span : spansToRemove) {
            text.removeSpan(span);
        }

        int codePoint, count, nextCodePoint, nextCount, i;
        // The variable count is the number of chars consumed by this step. It is 2 for a
        // supplementary code point such as 0x1F604, which is stored as a surrogate pair.
        for (i = start; i < end; i += count) {
            int imageCount = 0;
            int imageResId = 0;

            codePoint = Character.codePointAt(text, i);
            nextCodePoint = 0;
            nextCount = 0;
            count = Character.charCount(codePoint);

            // Tries the lone code point first. A keycap digit like 0x31 has no single key ("0031"
            // is not registered alone), so it falls to the pair branch below.
            EmojiSequence emoji = getEmojiByCodePoint(codePoint);
            if (emoji != null) {
                // An entry with only one variant is used directly. Other entries need the
                // following code point to pick a key; when no code point follows within end,
                // imageResId stays 0.
                if (emoji.variantCount == 1) {
                    imageResId = emoji.category;
                } else if (i + count < end ) {
                    nextCodePoint = Character.codePointAt(text, i + count);
                    nextCount = Character.charCount(nextCodePoint);
                    // Builds a two-part key. For example, '1' followed by 0x20E3 gives
                    // "0031_20e3". On a match, count grows to cover both code points.
                    imageResId = getResId(joinCodePoints(new int[]{codePoint, nextCodePoint}));
                    if (imageResId > 0) {
                        count += nextCount;
                    }
                }
            } else if (i + count < end ) {
                nextCodePoint = Character.codePointAt(text, i + count);
                nextCount = Character.charCount(nextCodePoint);
                imageResId = getResId(joinCodePoints(new int[]{codePoint, nextCodePoint}));
                if (imageResId > 0) {
                    count += nextCount;
                }
            }

            // 两个码位未匹配时，再尝试三个码位的组合
            if (imageResId == 0 && nextCount > 0 && i + count + nextCount < end) {
                int nextCodePoint2 = Character.codePointAt(text, i + count + nextCount);
                int nextCount2 = Character.charCount(nextCodePoint2);
                // Example: '1', 0xFE0F, 0x20E3 gives "0031_fe0f_20e3". On a match, count becomes 1
                // + 1 = 2 and imageCount becomes 1. The span then covers i to i+3, and the loop's
                // next step starts at i+2.
                imageResId = getResId(joinCodePoints(new int[]{codePoint, nextCodePoint, nextCodePoint2}));
                if (imageResId > 0) {
                    count += nextCount2;
                    imageCount = nextCount2;
                }
            }

            if (imageResId > 0) {
                // Exclusive-exclusive flags keep text typed right at either edge of the span
                // outside it. No span is set when no key matched, and the character is left as
                // plain text.
                text.setSpan(new EmojiSpan(context, imageResId, margin, verticalAlignment, left), i, i + count + imageCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

    }

    /**
     * Joins the padded hex of each code point with "_". For example, {0x31, 0x20E3} gives
     * "0031_20e3". An empty array yields "".
     */
    private static String joinCodePoints(int[] codePoints) {
        StringBuffer buf = new StringBuffer();
        int n = codePoints.length;
        if (n > 0) {
            buf.append(toHexPadded(codePoints[0]));
        }
        for (int i = 1; i < n; ++i) {
            buf.append("_");
            buf.append(toHexPadded(codePoints[i]));
        }
        return buf.toString();
    }

    /**
     * Integer.toHexString already yields lowercase digits, which matches the lowercased lookup
     * keys. Only values shorter than four digits are padded: 0xAE becomes "00ae", while 0x1F4A1
     * stays "1f4a1".
     */
    private static String toHexPadded(int codePoint) {
        String hex = Integer.toHexString(codePoint);
        int count = hex.length();
        if (count < 4) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 4-count; ++i) {
                sb.append("0");
            }
            hex = sb.toString() + hex;
        }
        return hex;
    }
}
