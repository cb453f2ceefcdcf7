/*
 * Shows short or long toasts through either the platform Toast or ResultToast. Each method maps
 * isLong to a duration, and showResultToast is showResultToastWithCode with a result of 0.
 * Toast.makeText needs a thread with a Looper, so background callers can route through
 * TaskExecutor.post.
 */
package com.sellelor.base.util;

import android.content.Context;
import android.widget.Toast;

import com.sellelor.base.widget.ResultToast;

public class ToastUtils {

    public static void showToast(Context context, CharSequence text) {
        showToastWithDuration(context, text, false);
    }

    public static void showToastWithDuration(Context context, CharSequence text, boolean isLong) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showResultToast(Context context, CharSequence text, boolean isLong) {
        ResultToast.makeText(context, text, 0, isLong ? 1 : 0).show();
    }

    public static void showResultToastWithCode(Context context, CharSequence text, int result, boolean isLong) {
        ResultToast.makeText(context, text, result, isLong ? 1 : 0).show();
    }
}
