package com.sellelor.uc.base.widget;

import android.content.Context;

import com.sellelor.uc.base.widget.emoji.EmojiCodePoints;

/**
 * The drawables of the emojis: emoji_ followed by the code point name (emoji_1f604).
 */
public class EmojiIconHandler
{
    /** Drawable id of an emoji code point; 0 when the app has no picture for it. */
    public static int getEmojiResource(Context context, int codePoint)
    {
        return context.getResources().getIdentifier("emoji_" + EmojiCodePoints.toName(codePoint), "drawable",
                context.getPackageName());
    }
}
