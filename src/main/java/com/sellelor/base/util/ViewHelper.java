/*
 * Static view helpers with two pieces of shared state: the last accepted click time used by
 * isRapidClick, and a status bar height cached after its first successful resource lookup.
 * getViewOffsetY combines the others. It adds a view's top to the tops of all its ViewGroup
 * ancestors from getParentsTop, then subtracts the window's visible top from getVisibleTop.
 */
package com.sellelor.base.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * 文件描述：界面帮助类
 */
public class ViewHelper {
    private static final String TAG = "ViewHelper";

    /**
     * The 50 px fallback is returned until the platform dimension lookup succeeds.
     */
    private static int statusBarHeight = 50; // 状态栏高度（单位：px）
    private static boolean statusBarHeightLoaded = false; // 状态栏高度是否已经加载过
    public static long lastClickTime = 0;

    /**
     * The timestamp is shared by all callers and is updated only when a click is accepted, so a
     * burst is measured from the first accepted click. With a 500 ms interval, last 1000 and now
     * 1300, the gap 300 is under 500, so it returns true and keeps 1000.
     */
    public static synchronized boolean isRapidClick(int intervalTime) {
        long curTime = System.currentTimeMillis();
        if (curTime - lastClickTime < intervalTime) {
            return true;
        } else {
            lastClickTime = curTime;
            return false;
        }
    }

    /**
     * 收起软键盘
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 弹出软件盘
     */
    public static void showSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first so the forced soft input targets this view.
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void setVisible(View view, boolean visible) {
        // INVISIBLE, not GONE, so a hidden view still takes up its layout space.
        view.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);
    }

    public static boolean isTouchInView(View view, MotionEvent event) {
        if (view == null || event == null)
            return false;

        int[] location = new int[]{0, 0};
        // Bounds are in window coordinates. x is taken from event.getX() and y from the raw screen
        // y. All comparisons are strict, so a touch exactly on an edge counts as outside.
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();

        int y = (int) event.getRawY();
        if (event.getX() > left && event.getX() < right && y > top && y < bottom) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取受限制的文本宽度
     */
    public static int getLimitedTextWidth(TextView tv, String text, int maxTextWidth) {
        TextPaint textPaint = new TextPaint();
        // Works on a copy of the view's paint so measuring leaves the TextView untouched.
        textPaint.set(tv.getPaint());
        textPaint.setTextSize(tv.getPaint().getTextSize());
        int width = (int) textPaint.measureText(text);

        // The result is capped: a measured 320 with maxTextWidth 300 returns 300.
        if (width >= maxTextWidth) {
            width = maxTextWidth;
        }
        return width;
    }

    /**
     * 判断activity是否设置透明状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasTranslucentStatus(Activity activity) {
        // The version check runs first, so the window flags are read only on KitKat or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    /**
     * 获取设备的状态栏高度
     */
    public static synchronized int getStatusBarHeight(Context context) {
        if (!statusBarHeightLoaded) {
            // The flag is set only when the lookup finds the dimension. A failed lookup is retried
            // on the next call, and 50 is returned meanwhile.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                statusBarHeightLoaded = true;
                Log.d(TAG, String.format("Get status bar height %d", statusBarHeight));
            }
        }
        return statusBarHeight;
    }

    /**
     * 设置控件的高度
     */
    public static void setHeight(View v, int height) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // A view with no params yet gets MATCH_PARENT width along with the height. Otherwise only
        // the height changes, and requestLayout makes it take effect.
        if (layoutParams == null) {
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            layoutParams.height = height;
            v.requestLayout();
        }
    }

    public static float getViewOffsetY(Activity activity, View view) {
        if (view != null) {
            // Example: view top 20, parent top 100, root ViewGroup top 0 and visible top 48 give
            // 20 + 100 - 48 = 72.
            return getParentsTop(view.getParent()) + view.getTop() - getVisibleTop(activity);
        }

        return 0.0f;
    }

    public static float getParentsTop(ViewParent parent) {
        if (parent != null && (parent instanceof ViewGroup)) {
            // Recursion stops at the first parent that is not a ViewGroup, which contributes 0.
            return getParentsTop(parent.getParent()) + ((ViewGroup) parent).getTop();
        }

        return 0;
    }

    /**
     * 获取常规模式显示区域top
     */
    public static float getVisibleTop(Activity activity) {
        if (activity == null) {
            return 0;
        }

        Rect r = new Rect();
        activity.getWindow()
                .getDecorView()
                .getWindowVisibleDisplayFrame(r);

        /*
         * 在这个r里，top指的是系统状态栏到程序（非标题栏）部分的距离
         */
        return r.top;
    }

    /**
     * calculate the Height of the View
     * */
    public static int measureHeight(View view) {

        int width=View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height=View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Both specs are UNSPECIFIED, so the view measures to the height it wants with no parent
        // limit, and that measured height is returned.
        view.measure(width, height);
        return view.getMeasuredHeight();
    }
}
