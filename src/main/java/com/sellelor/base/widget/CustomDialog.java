package com.sellelor.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Alert dialog of the base library: optional title, a message, and a row of buttons (the other
 * buttons, then the positive one). Every button dismisses the dialog and then calls its listener
 * with its index (the positive button with DialogInterface.BUTTON_POSITIVE).
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private static final int DEFAULT_BUTTON_COLOR = 0xFF1E88E5;

        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private int positiveColor;
        private DialogInterface.OnClickListener positiveListener;
        private String[] otherTexts;
        private int[] otherColors;
        private DialogInterface.OnClickListener[] otherListeners;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textResId), 0, listener);
        }

        /**
         * @param colorResId color resource of the text, 0 for the default
         */
        public Builder setPositiveButton(String text, int colorResId, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveColor = colorResId;
            this.positiveListener = listener;
            return this;
        }

        public Builder setOtherBtns(String[] texts, DialogInterface.OnClickListener[] listeners) {
            return setOtherBtns(texts, null, listeners);
        }

        /**
         * @param colorResIds color resources of the texts, null for the default
         */
        public Builder setOtherBtns(String[] texts, int[] colorResIds, DialogInterface.OnClickListener[] listeners) {
            this.otherTexts = texts;
            this.otherColors = colorResIds;
            this.otherListeners = listeners;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        private int dp(int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }

        private TextView addButton(final CustomDialog dialog, LinearLayout row, String text, int colorResId,
                                   final DialogInterface.OnClickListener listener, final int which) {
            TextView button = new TextView(context);
            button.setText(text);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setTextColor(colorResId > 0 ? context.getResources().getColor(colorResId) : DEFAULT_BUTTON_COLOR);
            button.setPadding(dp(8), dp(12), dp(8), dp(12));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            return button;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setMinimumWidth(dp(270));

            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleView.setTextColor(Color.BLACK);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(dp(16), dp(16), dp(16), 0);
                root.addView(titleView);
            }
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            messageView.setTextColor(Color.DKGRAY);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(dp(16), dp(16), dp(16), dp(16));
            root.addView(messageView);

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            if (otherTexts != null) {
                for (int i = 0; i < otherTexts.length; i++) {
                    int color = otherColors != null && i < otherColors.length ? otherColors[i] : 0;
                    DialogInterface.OnClickListener l = otherListeners != null && i < otherListeners.length ? otherListeners[i] : null;
                    addButton(dialog, row, otherTexts[i], color, l, i);
                }
            }
            if (positiveText != null) {
                addButton(dialog, row, positiveText, positiveColor, positiveListener, DialogInterface.BUTTON_POSITIVE);
            }
            root.addView(row);

            dialog.setContentView(root);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
