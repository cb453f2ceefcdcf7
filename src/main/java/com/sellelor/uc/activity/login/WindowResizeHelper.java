/*
 * Resizes an activity's content view while the soft keyboard hides part of the window. attach
 * registers a global layout listener on the first child of android.R.id.content. On every layout
 * pass, the listener measures the visible display frame and, when it has changed, sets the child's
 * height to the visible part or restores the height measured on the first layout.
 */
package com.sellelor.uc.activity.login;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 键盘收起和弹出时，根据可见区域调整contentView的高度
 */
public class WindowResizeHelper {

    private View contentView;
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentParams;
    private int originalHeight;
    private int translucentInset;
    private boolean firstLayout = true;

    public static void attach(Activity activity) {
        new WindowResizeHelper(activity);
    }

    private WindowResizeHelper(Activity activity) {
        ViewGroup parentView = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = parentView.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    // The first measured height is the value restored when the keyboard closes.
                    originalHeight = contentView.getHeight();
                    firstLayout = false;
                }

                adjustContentHeight();
            }

        });

        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustContentHeight() {
        int currentVisibleHeight = getVisibleHeight();

        // Acting only on a change matters because requestLayout triggers another global layout
        // pass.
        if (currentVisibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int hiddenHeight = rootViewHeight - currentVisibleHeight;

            // More than a quarter of the root hidden is taken as an open keyboard. With a root of
            // 2000 and a visible height of 1100, hidden is 900 > 500, so the height becomes 1100
            // (plus the top inset on API 19+). Hidden 100 restores the original height.
            if (hiddenHeight > rootViewHeight / 4) {
                if (android.os.Build.VERSION.SDK_INT >= 19) {
                    contentParams.height = rootViewHeight - hiddenHeight + translucentInset;
                } else {
                    contentParams.height = rootViewHeight - hiddenHeight;
                }
            } else {
                contentParams.height = originalHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = currentVisibleHeight;
        }
    }

    private int getVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame is stored as the inset added back on API 19 and later.
        translucentInset = rect.top;

        return (rect.bottom - rect.top);
    }

}
