package com.pritedex.android.utils.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritedex.android.FindRes;

/**
 * The SDK's alert dialog: icon and title, a message or a content view, and up to two buttons
 * (positive left, negative right). Its layout is easiio_alert_dialog_layout when the app has it.
 */
public class EasiioAlertDialog extends Dialog {

    public EasiioAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private int iconRes;
        private View contentView;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            this.title = resId == 0 ? null : context.getText(resId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int resId) {
            this.message = resId == 0 ? null : context.getText(resId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(int resId) {
            this.iconRes = resId;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            this.positiveText = textRes == 0 ? "OK" : context.getText(textRes);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            this.negativeText = textRes == 0 ? "Cancel" : context.getText(textRes);
            this.negativeListener = listener;
            return this;
        }

        public EasiioAlertDialog create() {
            FindRes findRes = FindRes.getInstance(context);
            final EasiioAlertDialog dialog = new EasiioAlertDialog(context, findRes.style("easiio_EasiioDialog"));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View root = null;
            int layout = findRes.layout("easiio_alert_dialog_layout");
            if (layout != 0) {
                root = LayoutInflater.from(context).inflate(layout, null);
            }
            TextView titleView = null;
            ImageView iconView = null;
            TextView messageView = null;
            ViewGroup contentHolder = null;
            Button positiveButton = null;
            Button negativeButton = null;
            if (root != null) {
                titleView = (TextView) root.findViewById(findRes.id("title"));
                iconView = (ImageView) root.findViewById(findRes.id("icon"));
                messageView = (TextView) root.findViewById(findRes.id("message"));
                View content = root.findViewById(findRes.id("content"));
                contentHolder = content instanceof ViewGroup ? (ViewGroup) content : null;
                positiveButton = (Button) root.findViewById(findRes.id("positiveButton"));
                negativeButton = (Button) root.findViewById(findRes.id("negativeButton"));
                if (positiveButton == null && messageView == null) {
                    root = null;
                }
            }
            if (root == null) {
                LinearLayout box = new LinearLayout(context);
                box.setOrientation(LinearLayout.VERTICAL);
                int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
                box.setPadding(pad, pad, pad, pad);
                LinearLayout head = new LinearLayout(context);
                head.setGravity(Gravity.CENTER_VERTICAL);
                iconView = new ImageView(context);
                titleView = new TextView(context);
                head.addView(iconView);
                head.addView(titleView);
                box.addView(head);
                messageView = new TextView(context);
                box.addView(messageView);
                contentHolder = new FrameLayout(context);
                box.addView(contentHolder);
                LinearLayout buttons = new LinearLayout(context);
                positiveButton = new Button(context);
                negativeButton = new Button(context);
                buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                box.addView(buttons);
                root = box;
            }
            if (titleView != null) {
                titleView.setText(title);
                titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            }
            if (iconView != null) {
                if (iconRes != 0) {
                    iconView.setImageResource(iconRes);
                } else {
                    iconView.setVisibility(View.GONE);
                }
            }
            if (messageView != null) {
                messageView.setText(message);
                messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
            }
            if (contentView != null && contentHolder != null) {
                contentHolder.removeAllViews();
                contentHolder.addView(contentView);
                if (messageView != null) {
                    messageView.setVisibility(View.GONE);
                }
            }
            bindButton(dialog, positiveButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, negativeButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(root);
            return dialog;
        }

        private void bindButton(final EasiioAlertDialog dialog, Button button, CharSequence text,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (button == null) {
                return;
            }
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
