/*
 * Fluent wrapper around MaterialDialog.Builder: most setters pass straight to the wrapped builder,
 * while button listeners and texts are stored until build. build adds the positive and negative
 * buttons only when their listener setter was called. Empty button text falls back to the ok and
 * cancel string resources. build also installs the button and item callbacks, applies the light
 * theme and keeps the resulting dialog. Item taps reach the ItemSelectListener only after build
 * has stored that dialog.
 */
package com.velvovik.library.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.velvovik.library.ResourceIds;

public class AlertDialogBuilder {

    private Context context;
    private ButtonListener positiveListener, negativeListener;
    private ItemSelectListener itemCallback;
    private boolean  positiveEnabled, negativeEnabled;
    private MaterialDialog.Builder builder;
    private String positiveText, negativeText;
    private MaterialDialog dialog;
    /**
     * The dialog parameter shadows the field, hence the qualified AlertDialogBuilder.this.dialog.
     * Taps before build are ignored, and so are all taps while no listener is set.
     */
    MaterialDialog.ListCallback itemListener = new MaterialDialog.ListCallback() {
        @Override
        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
            if (AlertDialogBuilder.this.dialog != null && itemCallback != null) {
                itemCallback.onItemSelected(which);
            }
        }
    };

    public static AlertDialogBuilder create(Context context) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        return builder;
    }

    /**
     * Only stored; build uses it only if setPositiveListener was called, and null or empty text
     * falls back to the ok string.
     */
    public AlertDialogBuilder setPositiveText(String text) {
        this.positiveText = text;
        return this;
    }

    public AlertDialogBuilder setNegativeText(String text) {
        this.negativeText = text;
        return this;
    }

    public AlertDialogBuilder(Context context) {
        this.context = context;
        builder = new MaterialDialog.Builder(context);
    }

    /**
     * Safe to call again in the sense that the same builder is reused, the callbacks are
     * reinstalled and a new dialog replaces the stored one. Defaulted texts are written back into
     * the fields, so later builds keep them.
     */
    public MaterialDialog build() {
        if (positiveEnabled) {
            if (TextUtils.isEmpty(positiveText)) {
                positiveText = context.getString(ResourceIds.StringIds.ok);
            }
            builder.positiveText(positiveText);
            builder.positiveColor(context.getResources().getColorStateList(ResourceIds.ColorIds.alert_button_text_selector));
        }
        if (negativeEnabled) {
            if (TextUtils.isEmpty(negativeText)) {
                negativeText = context.getString(ResourceIds.StringIds.cancel);
            }
            builder.negativeText(negativeText);
            builder.negativeColor(context.getResources().getColorStateList(ResourceIds.ColorIds.alert_button_text_selector));
        }

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                if (positiveListener != null) {
                    positiveListener.onButtonPressed(dialog);
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                // Dismissed before the listener runs, so the negative listener receives a dialog
                // that is already closed.
                dialog.dismiss();
                if (negativeListener != null) {
                    negativeListener.onButtonPressed(dialog);
                }
            }
        });
        builder.itemsCallback(itemListener);
        builder.theme(Theme.LIGHT);
        this.dialog = builder.build();
        return dialog;
    }


    public AlertDialogBuilder setTitleRes(int res) {
        builder.title(res);
        return this;
    }

    /**
     * A null array is ignored and earlier items are kept, whereas setItems passes its argument
     * straight through.
     */
    public AlertDialogBuilder setItemsArray(String[] array) {
        if (array != null) {
            setItems(array);
        }
        return this;
    }

    /**
     * Takes a snapshot: each item becomes String.valueOf at call time, so a null item shows as
     * "null" and later adapter changes are not seen. An empty adapter gives an empty item list.
     */
    public AlertDialogBuilder setAdapter(ArrayAdapter adapter) {
        if (adapter != null) {
            CharSequence[] items = new CharSequence[adapter.getCount()];
            for (int i = 0; i < items.length; i++) {
                items[i] = String.valueOf(adapter.getItem(i));
            }
            builder.items(items);
        }
        return this;
    }

    /**
     * Null until build has run.
     */
    public MaterialDialog getDialog() {
        return this.dialog;
    }

    public AlertDialogBuilder setPositiveListener(ButtonListener listener) {
        // Enables the button even with a null listener; the button then has no listener of its
        // own.
        this.positiveEnabled = true;
        this.positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeListener(ButtonListener listener) {
        this.negativeEnabled = true;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialogBuilder setItemCallback(ItemSelectListener callback) {
        this.itemCallback = callback;
        return this;
    }

    public AlertDialogBuilder setOnShowListener(DialogInterface.OnShowListener showListener) {
        builder.showListener(showListener);
        return this;
    }

    public AlertDialogBuilder setContentRes(int contentRes) {
        builder.title(contentRes);
        return this;
    }

    public AlertDialogBuilder setTitleText(CharSequence text) {
        builder.title(text);
        return this;
    }

    public AlertDialogBuilder setNegativeRes(int negative) {
        builder.content(negative);
        return this;
    }

    public AlertDialogBuilder setContentText(CharSequence text) {
        builder.content(text);
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancel) {
        builder.cancelable(cancel);
        return this;
    }

    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.dismissListener(listener);
        return this;
    }

    public AlertDialogBuilder setPositiveRes(int positiveRes) {
        builder.positiveText(positiveRes);
        return this;
    }


    public AlertDialogBuilder setItems(CharSequence[] text) {
        builder.items(text);
        return this;
    }

    public AlertDialogBuilder setItemsRes(int itemsRes) {
        builder.items(itemsRes);
        return this;
    }

    public AlertDialogBuilder setCustomView(View view) {
        // false means MaterialDialog does not wrap the view in a scroll view.
        builder.customView(view, false);
        return this;
    }

    public AlertDialogBuilder setCancelableOutside(boolean cancelableOutside) {
        builder.canceledOnTouchOutside(cancelableOutside);
        return this;
    }

    /**
     * False keeps the dialog open after its positive button or an item (the negative button still
     * closes it): the caller dismisses it.
     */
    public AlertDialogBuilder setAutoDismiss(boolean autoDismiss) {
        builder.autoDismiss(autoDismiss);
        return this;
    }

    public interface ItemSelectListener {
        /**
         * position is the zero-based index among the items given to any of the item setters.
         */
        void onItemSelected(int position);
    }

    public interface ButtonListener {
        void onButtonPressed(DialogInterface dialog);
    }
}
