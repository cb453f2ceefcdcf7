package com.velvovik.library.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velvovik.library.CustomApplication;

/**
 * Toasts and the one progress dialog of the drive. A toast may be asked for from any thread; it
 * shows on the main thread. The progress dialog cancels its task when the user cancels it.
 */
public class DialogUtils2 {

    private static ProgressDialog progressDialog;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ---------------------------------------------------------------- toasts

    public static void showToast(final String message) {
        final Context context = CustomApplication.getInstance();
        if (context == null || message == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(int resId) {
        Context context = CustomApplication.getInstance();
        if (context != null) {
            showToast(context.getString(resId));
        }
    }

    public static void showToastRes(int resId) {
        showToast(resId);
    }

    public static void showToastText(String message) {
        showToast(message);
    }

    public static void showToastMessage(String message) {
        showToast(message);
    }

    public static void showMessage(String message) {
        showToast(message);
    }

    public static void showMessage(int resId) {
        showToast(resId);
    }

    public static void showMessage(Context context, String message) {
        showToast(message);
    }

    public static void showMessage(Context context, int resId) {
        showToast(resId);
    }

    public static void showMessageRes(int resId) {
        showToast(resId);
    }

    public static void showMessageRes(Context context, int resId) {
        showToast(resId);
    }

    public static void showText(String message) {
        showToast(message);
    }

    public static void showTip(String message) {
        showToast(message);
    }

    public static void showTip(int resId) {
        showToast(resId);
    }

    public static void showTip(Context context, int resId) {
        showToast(resId);
    }

    public static void showErrorMessage(String message) {
        showToast(message);
    }

    // ---------------------------------------------------------------- progress dialog

    /**
     * Replaces the dialog shown before. With a task the dialog can be cancelled and cancels the
     * task.
     */
    public static void showProgressDialog(Context context, String message, final AsyncTask task) {
        show(context, message, task, task != null);
    }

    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        show(context, message, null, cancelable);
    }

    private static void show(Context context, String message, final AsyncTask task, boolean cancelable) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dismissProgressDialog(context);
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (task != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    task.cancel(true);
                }
            });
        }
        progressDialog = dialog;
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissProgressDialog(Context context) {
        ProgressDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public static void showLoadingDialog(Context context, String message, AsyncTask task) {
        showProgressDialog(context, message, task);
    }

    public static void showLoadingDialog(Context context, String message, boolean cancelable) {
        showProgressDialog(context, message, cancelable);
    }

    public static void showLoading(Context context, String message, AsyncTask task) {
        showProgressDialog(context, message, task);
    }

    public static void showLoading(Context context, String message, boolean cancelable) {
        showProgressDialog(context, message, cancelable);
    }

    public static void showLoadDialog(Context context, String message, AsyncTask task) {
        showProgressDialog(context, message, task);
    }

    public static void showProgress(Context context, String message, AsyncTask task) {
        showProgressDialog(context, message, task);
    }

    public static void dismissDialog(Context context) {
        dismissProgressDialog(context);
    }

    public static void dismissLoading(Context context) {
        dismissProgressDialog(context);
    }

    public static void dismissLoadingDialog(Context context) {
        dismissProgressDialog(context);
    }

    public static void dismissProgress(Context context) {
        dismissProgressDialog(context);
    }
}
