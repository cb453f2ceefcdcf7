package com.sellelor.uc.base.widget.emoji;

/**
 * Text of an emoji from its code point name (see EmojiCodePoints): "1f604" or "0031_20e3".
 */
public class EmojiConverter
{
    public static String toEmojiString(String codePointName)
    {
        StringBuilder text = new StringBuilder();
        if (codePointName == null)
        {
            return text.toString();
        }
        for (String part : codePointName.split("_"))
        {
            text.appendCodePoint(Integer.parseInt(part, 16));
        }
        return text.toString();
    }
}
