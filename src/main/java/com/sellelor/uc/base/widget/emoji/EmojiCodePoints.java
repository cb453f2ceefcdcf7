package com.sellelor.uc.base.widget.emoji;

/**
 * The smiley panel's emojis as code point text, in the order of EmojiData: lowercase hex of at
 * least four digits ("1f604", "00a9"); a digit is its keycap ("0031_20e3"). Each name also ends
 * the emoji's drawable name (emoji_1f604).
 */
public class EmojiCodePoints
{
    public static final String[] codePoints = new String[EmojiData.EmojiData.length];

    static
    {
        for (int i = 0; i < codePoints.length; i++)
        {
            codePoints[i] = toName(EmojiData.EmojiData[i]);
        }
    }

    public static String toName(int codePoint)
    {
        String name = String.format("%04x", codePoint);
        if (codePoint >= '0' && codePoint <= '9')
        {
            name += "_20e3";
        }
        return name;
    }
}
