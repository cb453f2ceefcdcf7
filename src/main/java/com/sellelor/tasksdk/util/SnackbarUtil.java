/*
 * Shows a top snackbar in an activity's content view, with white text on the module's snackbar
 * background color, an optional left icon, and an optional action and callback. The delete,
 * complete and undo-complete variants only choose the icon, and pass short duration with no
 * callback.
 */
package com.sellelor.tasksdk.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.sellelor.base.util.DensityUtil;
import com.sellelor.tasksdk.R;

public class SnackbarUtil
{
    /**
     * 只有图标和提示内容
     *
     * @param activity
     * @param text
     * @param imageIconResId
     */
    public static void showSnackbar(Activity activity, String text, int imageIconResId, TSnackbar.Callback listener)
    {
        // No action is passed, so only icon and text are shown, at short duration.
        showSnackbar(activity, text, imageIconResId, null, null, false, listener);
    }

    public static void showDeleteSnackbar(Activity activity, String text, String actionText, View.OnClickListener actionOnClickListener)
    {
        showSnackbar(activity, text, R.drawable.ts_common_snackbar_del_icon, actionText, actionOnClickListener, false, null);
    }

    public static void showCompleteSnackbar(Activity activity, String text, String actionText, View.OnClickListener actionOnClickListener)
    {
        showSnackbar(activity, text, R.drawable.ts_common_snackbar_complete_icon, actionText, actionOnClickListener, false, null);
    }

    public static void showUndoCompleteSnackbar(Activity activity, String text, String actionText, View.OnClickListener actionOnClickListener)
    {
        showSnackbar(activity, text, R.drawable.ts_common_snackbar_undo_complete_icon, actionText, actionOnClickListener, false, null);
    }

    /**
     * The icon is set only for an id above 0, and the action only when both its text and its
     * listener are non-null.
     */
    public static void showSnackbar(Activity activity, String text, int imageIconResId, String actionText, View.OnClickListener actionOnClickListener, boolean isLong, TSnackbar.Callback listener)
    {
        int duration;
        if (isLong)
        {
            // 0 is passed as the TSnackbar duration for long display and -1 otherwise.
            duration = 0;
        } else
        {
            duration = -1;
        }

        TSnackbar snackbar = TSnackbar.make(activity.findViewById(android.R.id.content), text, duration);
        snackbar.setActionTextColor(Color.WHITE);

        // The text view is looked up by the library's own layout id; if it is absent the text
        // keeps its default color.
        TextView textView = (TextView) snackbar.getView().findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text);
        if (textView != null)
        {
            textView.setTextColor(Color.WHITE);
        }

        if (imageIconResId > 0)
        {
            snackbar.setIconLeft(imageIconResId, 33.0f);
        }

        // The 15dp padding is converted to pixels for the activity's display density.
        snackbar.setIconPadding(DensityUtil.dpToPx(activity, 15));
        snackbar.getView().setBackgroundResource(R.color.ts_snackbar_bg_color);

        if (actionText != null && actionOnClickListener != null)
        {
            snackbar.setAction(actionText, actionOnClickListener);
        }

        if (listener != null)
        {
            snackbar.setCallback(listener);
        }
        snackbar.show();
    }

}
