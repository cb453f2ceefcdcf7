package com.sellelor.uc.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.sellelor.uc.base.widget.KPSwitchPanelFrameLayout;

/**
 * 软键盘显示/隐藏
 */
public class KeyboardUtil {

    /**
     * 让view获得焦点并弹出软键盘
     */
    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 收起view所在窗口的软键盘; view为null(没有焦点)时不处理
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Watches the activity's window for the soft keyboard: when it opens, the bottom panel is
     * closed, and the listener hears of each change.
     */
    public static void attach(Activity activity, final KPSwitchPanelFrameLayout panel,
            final OnKeyboardShowingListener listener) {
        final View contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean lastShowing;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                contentView.getWindowVisibleDisplayFrame(visible);
                int screenHeight = contentView.getRootView().getHeight();
                // A keyboard takes more than a quarter of the screen; smaller changes are bars.
                boolean showing = screenHeight - visible.bottom > screenHeight / 4;
                if (showing == lastShowing) {
                    return;
                }
                lastShowing = showing;
                if (showing && panel != null) {
                    panel.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onKeyboardShowing(showing);
                }
            }
        });
    }

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean keyboardPopped);
    }
}
