/*
 * A TextView that hands every non-empty text passed to setText to EmojiTable2.applySpans, unless
 * told to use the system default. The text is first copied into a SpannableStringBuilder. The
 * emoji size, alignment, text size and start/length values come from EmojiIcon attributes, or from
 * the text size when there are none.
 */
package com.sellelor.base.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sellelor.base.BaseResources.Styleable;

public class EmojiTextView extends TextView {
    private int emojiSize;
    private int alignment;
    private int textSize;
    private int textStart = 0;
    /**
     * These initial values are the same as the attribute defaults below, so a view built without
     * attributes behaves like one whose attributes are all absent.
     */
    private int textLength = -1;
    private boolean useSystemDefault = false;

    public EmojiTextView(Context context) {
        super(context);
        initAttributes(null);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        textSize = (int) getTextSize();
        if (attrs == null) {
            emojiSize = (int) getTextSize();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.EmojiIcon);
            emojiSize = (int) a.getDimension(Styleable.EmojiIcon_emojiIconSize, getTextSize());
            alignment = a.getInt(Styleable.EmojiIcon_emojiIconAlignment, 1);
            textStart = a.getInteger(Styleable.EmojiIcon_emojiIconTextStart, 0);
            textLength = a.getInteger(Styleable.EmojiIcon_emojiIconTextLength, -1);
            useSystemDefault = a.getBoolean(Styleable.EmojiIcon_emojiIconUseSystemDefault, false);
            a.recycle();
        }

        // The superclass constructor already sent XML text through the overridden setText before
        // these fields were initialised, with emojiSize 0 and textLength 0 rather than -1. Setting
        // it again reapplies spans with the real values.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text passes straight through. Otherwise a copy is decorated, so the
        // caller's CharSequence is never changed.
        if (!useSystemDefault && !TextUtils.isEmpty(text)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiTable2.applySpans(getContext(), builder, emojiSize, alignment, textSize, textStart,
                    textLength);
            text = builder;
        }
        super.setText(text, type);
    }

    public void setEmojiIconSize(int pixels) {
        emojiSize = pixels;
        // super.setText(CharSequence) routes back into the overridden setText(CharSequence,
        // BufferType), so the current text is spanned again at the new size.
        super.setText(getText());
    }

    public void setUseSystemDefault(boolean useSystemDefault) {
        // Only affects later setText calls; the text now shown keeps its spans.
        this.useSystemDefault = useSystemDefault;
    }
}
