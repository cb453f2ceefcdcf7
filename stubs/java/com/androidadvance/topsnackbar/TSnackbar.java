// Stand-in for TSnackbar of the TopSnackbar library (com.androidadvance:topsnackbar), which is not
// served. It shows the message and the optional action in a bar over the top of the given view
// and hides it after the duration; only the members the task SDK calls are here.
package com.androidadvance.topsnackbar;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TSnackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    /**
     * Show/dismiss events of a snackbar.
     */
    public static abstract class Callback {
        public static final int DISMISS_EVENT_SWIPE = 0;
        public static final int DISMISS_EVENT_ACTION = 1;
        public static final int DISMISS_EVENT_TIMEOUT = 2;
        public static final int DISMISS_EVENT_MANUAL = 3;
        public static final int DISMISS_EVENT_CONSECUTIVE = 4;

        public void onDismissed(TSnackbar snackbar, int event) {
        }

        public void onShown(TSnackbar snackbar) {
        }
    }

    private final ViewGroup parent;
    private final LinearLayout view;
    private final TextView messageView;
    private final Button actionView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int duration;
    private Callback callback;
    private boolean shown;

    private TSnackbar(ViewGroup parent) {
        this.parent = parent;
        view = new LinearLayout(parent.getContext());
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        messageView = new TextView(parent.getContext());
        messageView.setId(R.id.snackbar_text);
        view.addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        actionView = new Button(parent.getContext());
        actionView.setId(R.id.snackbar_action);
        actionView.setVisibility(View.GONE);
        view.addView(actionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findParent(view);
        TSnackbar snackbar = new TSnackbar(parent);
        snackbar.messageView.setText(text);
        snackbar.duration = duration;
        return snackbar;
    }

    private static ViewGroup findParent(View view) {
        View v = view;
        while (v != null) {
            if (v instanceof FrameLayout) {
                return (ViewGroup) v;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return (ViewGroup) view;
    }

    public View getView() {
        return view;
    }

    public TSnackbar setActionTextColor(int color) {
        actionView.setTextColor(color);
        return this;
    }

    public TSnackbar setIconLeft(int drawableRes, float sizeDp) {
        Drawable drawable = view.getContext().getResources().getDrawable(drawableRes);
        if (drawable != null) {
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp,
                    view.getContext().getResources().getDisplayMetrics());
            drawable.setBounds(0, 0, size, size);
            messageView.setCompoundDrawables(drawable, null, null, null);
        }
        return this;
    }

    public TSnackbar setIconPadding(int padding) {
        messageView.setCompoundDrawablePadding(padding);
        return this;
    }

    public TSnackbar setAction(CharSequence text, final View.OnClickListener listener) {
        actionView.setText(text);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dispatchDismiss(Callback.DISMISS_EVENT_ACTION);
            }
        });
        return this;
    }

    public TSnackbar setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public boolean isShown() {
        return shown;
    }

    public void show() {
        if (view.getParent() == null) {
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        shown = true;
        if (callback != null) {
            callback.onShown(this);
        }
        if (duration != LENGTH_INDEFINITE) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchDismiss(Callback.DISMISS_EVENT_TIMEOUT);
                }
            }, duration == LENGTH_LONG ? 2750 : 1500);
        }
    }

    public void dismiss() {
        dispatchDismiss(Callback.DISMISS_EVENT_MANUAL);
    }

    private void dispatchDismiss(int event) {
        if (!shown) {
            return;
        }
        shown = false;
        handler.removeCallbacksAndMessages(null);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (callback != null) {
            callback.onDismissed(this, event);
        }
    }
}
