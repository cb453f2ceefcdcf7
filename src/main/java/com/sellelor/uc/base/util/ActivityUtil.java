package com.sellelor.uc.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * State of activities (is the screen still there to show a dialog on) and small window and view
 * helpers of the screens.
 */
public class ActivityUtil
{
    private static Activity findActivity(Context context)
    {
        Context c = context;
        while (c instanceof ContextWrapper)
        {
            if (c instanceof Activity)
            {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /**
     * True when the context is null, or an activity (or wraps one) that is finishing or
     * destroyed: nothing may be shown on it then. Other contexts (the application) count as
     * alive.
     */
    public static boolean isActivityDestroyed(Context context)
    {
        if (context == null)
        {
            return true;
        }
        Activity activity = findActivity(context);
        if (activity == null)
        {
            return false;
        }
        return activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }

    /** Is the touch outside the view (e.g. to hide the keyboard when tapping beside a field)? */
    public static boolean isTouchOutside(View view, MotionEvent event)
    {
        if (view == null || event == null)
        {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return !rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /** Lets a picker dialog take most of the screen's width. */
    public static void adjustDialog(Dialog dialog)
    {
        if (dialog == null)
        {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null)
        {
            DisplayMetrics metrics = dialog.getContext().getResources().getDisplayMetrics();
            window.setLayout((int) (metrics.widthPixels * 0.9f), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The view as it is drawn now, as a drawable. */
    public static Drawable getDrawableFromView(View view)
    {
        int width = Math.max(1, view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth());
        int height = Math.max(1, view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    public static void setStatusBarColor(Activity activity, int colorRes)
    {
        if (activity == null || Build.VERSION.SDK_INT < 21)
        {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /** A see-through status bar: the screen draws under it. */
    public static void initStatusBar(Activity activity)
    {
        if (activity != null && Build.VERSION.SDK_INT >= 19)
        {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** The field takes input but shows no soft keyboard (a dial pad of the app is used). */
    public static void disableSoftInput(EditText editText)
    {
        if (editText == null)
        {
            return;
        }
        if (Build.VERSION.SDK_INT >= 21)
        {
            editText.setShowSoftInputOnFocus(false);
        }
        else
        {
            editText.setInputType(InputType.TYPE_NULL);
        }
    }

    public static void setInputEnabled(EditText editText, boolean enabled)
    {
        if (editText == null)
        {
            return;
        }
        editText.setEnabled(enabled);
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
    }

    public static boolean isTablet(Activity activity)
    {
        return (activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscape(Activity activity)
    {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Whether the soft keyboard takes a good part (over a quarter) of the window's height. */
    public static boolean isKeyboardShown(Activity activity)
    {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        return height > 0 && height - visible.bottom > height / 4;
    }

    /** A popup can be shown on the activity at once when its window is already attached. */
    public static boolean shouldShowDirectly(Activity activity)
    {
        return activity != null && !isActivityDestroyed(activity)
                && activity.getWindow().getDecorView().getWindowToken() != null;
    }
}
