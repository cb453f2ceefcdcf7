package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for AndroidX's ContextCompat (androidx.core), which the served bottom-sheet library is
 * built against: the member it calls, handed to the support library's ContextCompat.
 */
public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        return android.support.v4.content.ContextCompat.getDrawable(context, id);
    }
}
