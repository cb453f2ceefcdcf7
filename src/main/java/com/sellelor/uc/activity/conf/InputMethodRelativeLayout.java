package com.sellelor.uc.activity.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that tells when the soft keyboard shows or hides: the window resizes the layout,
 * and a shrink by more than a quarter of the screen height is taken for the keyboard.
 */
public class InputMethodRelativeLayout extends RelativeLayout {

    /** Told when the keyboard shows or hides: its height and the height left to the layout. */
    public interface KeyboardSlideListener {
        void onKeyboardVisibilityChanged(boolean isKeyboardVisible, int keyboardHeight, int panelHeight);
    }

    private KeyboardSlideListener listener;
    private boolean keyboardVisible;

    public InputMethodRelativeLayout(Context context) {
        super(context);
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboardSlideListener(KeyboardSlideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || w != oldw) {
            return;
        }
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        if (oldh - h > threshold && !keyboardVisible) {
            keyboardVisible = true;
            if (listener != null) {
                listener.onKeyboardVisibilityChanged(true, oldh - h, h);
            }
        } else if (h - oldh > threshold && keyboardVisible) {
            keyboardVisible = false;
            if (listener != null) {
                listener.onKeyboardVisibilityChanged(false, 0, h);
            }
        }
    }
}
