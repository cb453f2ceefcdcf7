/*
 * Menu entry for ContextPopupWindow. It holds the text, an icon resource id and the drawable
 * loaded eagerly from that id in the constructor.
 */
package com.velvovik.library.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PopupItem {

    public CharSequence text;

    public Drawable icon;

    public int iconRes;

    public PopupItem(Context context, CharSequence text, int iconRes) {
        this.text = text;
        this.icon = context.getResources().getDrawable(iconRes);
        this.iconRes = iconRes;
    }
}
