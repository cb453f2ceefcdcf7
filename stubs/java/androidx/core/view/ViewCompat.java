package androidx.core.view;

import android.view.View;

/**
 * Stand-in for AndroidX's ViewCompat (androidx.core), which the served bottom-sheet library is
 * built against: the member it calls, handed to the support library's ViewCompat.
 */
public class ViewCompat {

    public static void postInvalidateOnAnimation(View view) {
        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(view);
    }
}
