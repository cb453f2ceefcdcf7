package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that shows its icon (background or compound drawable) with a short text, such as a
 * count.
 */
public class CustomImageButton extends Button
{
    public CustomImageButton(Context context)
    {
        super(context);
    }

    public CustomImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomImageButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
