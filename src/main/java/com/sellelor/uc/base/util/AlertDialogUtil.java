/*
 * Builds and shows a support-library alert dialog from string resource ids, then restyles its
 * title, message and buttons. showAlertDialog fills the builder, shows the dialog with a light
 * dim, and then calls applyDialogStyle. applyDialogStyle reads the dialog's declared field mAlert
 * by reflection, recolors the title and message views found in it, and recolors both buttons. Any
 * failure while showing or styling is only logged, so the dialog can appear with default styling.
 */
package com.sellelor.uc.base.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;

import java.lang.reflect.Field;

public class AlertDialogUtil {
    /**
     * A resource id of 0 means the part is left out, so title and message are skipped when 0. A
     * button is added when it has a nonzero title or a listener; with a listener but title 0 it
     * falls back to the common confirm or cancel text. Passing 0 and null for both buttons gives a
     * dialog with no buttons.
     */
    public static void showAlertDialog(@NonNull Context ctx, @StringRes int title, @StringRes int msg, @StringRes int btnOneTitle, @Nullable DialogInterface.OnClickListener btnOneClick,
                                             @StringRes int btnTwoTitle, @Nullable DialogInterface.OnClickListener btnTwoClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if (title != 0) {
            builder.setTitle(title);
        }
        if (msg != 0) {
            builder.setMessage(msg);
        }
        if (btnOneTitle != 0 || btnOneClick != null) {
            builder.setPositiveButton(btnOneTitle == 0 ? R.string.common_confirm_btn_title : btnOneTitle, btnOneClick);
        }
        if (btnTwoTitle != 0 || btnTwoClick != null) {
            builder.setNegativeButton(btnTwoTitle == 0 ? R.string.common_cancel_btn_title : btnTwoTitle, btnTwoClick);
        }

        AlertDialog dialog = builder.create();

        try {
            // If getWindow throws here, the catch skips show as well, but the styling step below
            // still runs.
            dialog.getWindow().setDimAmount(0.3f);
            dialog.show();
        } catch (Exception e) {
            LogUtil.info("Dialog", "alert -> exception: ", e);
        }
        // Runs after show so the views looked up by reflection and getButton are available; each
        // is null-checked, and a missing one is skipped.
        AlertDialogUtil.applyDialogStyle(ctx, dialog);
    }

    private static void applyDialogStyle(@NonNull Context ctx, AlertDialog dialog) {
        try {
            // Each of the fields mAlert, mTitleView and mMessageView must exist; a
            // NoSuchFieldException aborts everything after it, including the button colors, and is
            // only logged.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            
            // 修改title
            Field mTitle= mAlertController.getClass().getDeclaredField("mTitleView");
            mTitle.setAccessible(true);
            TextView mTitleView = (TextView) mTitle.get(mAlertController);
            if (mTitleView != null) {
                mTitleView.setTextColor(ctx.getResources().getColor(R.color.black_88));
                // The single-argument setTextSize is in sp units.
                mTitleView.setTextSize(18);
            }

            // 修改message
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            if (mMessageView != null) {
                mMessageView.setTextColor(ctx.getResources().getColor(R.color.black_54));
                // Adds 7 px of extra line spacing with multiplier 1. The padding call keeps left,
                // right and bottom and sets the top to 10 dp converted to px.
                mMessageView.setLineSpacing(7, 1);// 设置行间距
                mMessageView.setPadding(mMessageView.getPaddingLeft(), DensityUtil.dpToPx(10), mMessageView.getPaddingRight(), mMessageView.getPaddingBottom());//设置与上方的距离
            }

            // 修改button字体颜色
            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);// Positive:确定按钮
            if (btnPositive != null) {
                btnPositive.setTextColor(ctx.getResources().getColor(R.color.clear_blue));
            }

            Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);// Negative:取消按钮
            if (btnNegative != null) {
                btnNegative.setTextColor(ctx.getResources().getColor(R.color.clear_blue));
            }
        } catch (Exception e) {
            LogUtil.info("Dialog", "customStyle -> exception: ", e);
        }
    }
}
