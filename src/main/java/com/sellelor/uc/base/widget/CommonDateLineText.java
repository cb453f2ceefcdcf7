package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The date line shown between the messages of a list (a centred, single-line label).
 */
public class CommonDateLineText extends TextView
{
    public CommonDateLineText(Context context)
    {
        this(context, null);
    }

    public CommonDateLineText(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CommonDateLineText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setGravity(android.view.Gravity.CENTER);
    }
}
