package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text of messages, which may hold emoji: they are Unicode characters (EmojiData), which the
 * platform's fonts draw, so the view keeps the text's own characters.
 */
public class EmojiTextView extends TextView
{
    public EmojiTextView(Context context)
    {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
