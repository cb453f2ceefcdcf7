package com.velvovik.library.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Tints the icons of a menu with a colour resource.
 */
public class MenuTintUtils {

    public static void tintMenuIcons(Context context, Menu menu, int colorRes) {
        if (context == null || menu == null) {
            return;
        }
        int color = ContextCompat.getColor(context, colorRes);
        for (int n = 0; n < menu.size(); n++) {
            MenuItem item = menu.getItem(n);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon = icon.mutate();
                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                item.setIcon(icon);
            }
        }
    }

    public static void tintMenu(Context context, Menu menu, int colorRes) {
        tintMenuIcons(context, menu, colorRes);
    }
}
