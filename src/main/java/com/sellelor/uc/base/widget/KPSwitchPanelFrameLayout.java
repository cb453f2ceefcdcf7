package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The bottom panel of a chat (media, smileys, voice) that takes the soft keyboard's place: it is
 * closed while the keyboard shows (see KeyboardUtil.attach).
 */
public class KPSwitchPanelFrameLayout extends FrameLayout
{
    public KPSwitchPanelFrameLayout(Context context)
    {
        super(context);
    }

    public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
