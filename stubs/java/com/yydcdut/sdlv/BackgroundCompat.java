// Stand-in for BackgroundCompat of the SlideAndDragListView library (com.yydcdut.sdlv), which is
// not served: sets a view's background drawable.
package com.yydcdut.sdlv;

import android.graphics.drawable.Drawable;
import android.view.View;

public class BackgroundCompat {
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
