/*
 * Shows user-facing messages and confirmation dialogs for account and file actions, using the
 * showMessage and showToast helpers inherited from DialogUtils2 and the library's
 * AlertDialogBuilder. Message helpers format an action name into a string resource. Confirmation
 * dialogs run the caller's OnResultListener only from their positive button. postToast and
 * postToastRes do not show anything directly: they send the text as a MSG_CROSS_THREAD_TOAST
 * message to the application handler. Several positive buttons start destructive steps: logging
 * out and finishing the main activity, deleting cache folders, or finishing the activity and
 * killing the process.
 */
package com.velvovik.cloud.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.MainActivity2;
import com.velvovik.cloud.data.FileMetaData;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.callback.OnResultListener;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.imageutils.ImageCache;
import com.velvovik.library.util.AppInfo2;
import com.velvovik.library.util.DialogUtils2;

/**
 * Static helpers only; showMessage and showToast come from DialogUtils2, since this class does not
 * declare them.
 */
public class DialogUtil extends DialogUtils2 {

    /**
     * String.format puts actionName into the resource text, so the resource must contain a
     * matching format specifier. A specifier with no argument makes format throw.
     */
    public static void showNoRightTo(String actionName) {
        String message = String.format(CustomApplication.getInstance().getString(R.string.format_no_right_to), actionName);
        showMessage(message);
    }

    /**
     * Same as showNoRightTo, but uses the folder-specific resource.
     */
    public static void showNoRightToFolder(String actionName) {
        String message = String.format(CustomApplication.getInstance().getString(R.string.format_no_right_to_this_folder), actionName);
        showMessage(message);
    }

    public static void showActionSuccess(String actionName) {
        String message = String.format(CustomApplication.getInstance().getString(R.string.action_succuss), actionName);
        showMessage(message);
    }

    /**
     * useScrollView picks the support AlertDialog or the library builder. Both show the same title
     * and text and call onResultListener.onResult() only from the replace button, so the listener
     * must be non-null by then.
     */
    public static void showReplaceConfirm(final Context context, final OnResultListener onResultListener, boolean useScrollView) {
        if (useScrollView) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.tip);
            builder.setMessage(context.getString(R.string.tip_replace_for_same_file));
            builder.setPositiveButton(R.string.replace, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onResultListener.onResult();
                }
            });
            // A null listener on a standard AlertDialog button simply closes the dialog.
            // setCancelable(false) stops the back key and outside taps from closing it, so the
            // user has to choose a button.
            builder.setNegativeButton(R.string.cancel, null);
            builder.setCancelable(false);
            builder.create().show();
        } else {
            AlertDialogBuilder builder = AlertDialogBuilder.create(context);
            builder.setTitleText(context.getString(R.string.tip));
            builder.setContentText(context.getString(R.string.tip_replace_for_same_file));
            builder.setPositiveListener(new AlertDialogBuilder.ButtonListener() {
                @Override
                public void onButtonPressed(DialogInterface dialog) {
                    onResultListener.onResult();
                }
            });
            builder.setNegativeListener(null);
            builder.setPositiveText(context.getString(R.string.replace));
            builder.build().show();
        }
    }

    public static void showNetUnavailable() {
        showToast(R.string.tip_net_is_not_available);
    }

    /**
     * When GKApplication has no instance, the message is dropped and no toast appears.
     */
    public static void postToast(String message) {
        Message msg = new Message();
        msg.what = GKApplication.MSG_CROSS_THREAD_TOAST;
        if (GKApplication.getInstance() != null) {
            msg.obj = message;
            GKApplication.getInstance().getHandler().sendMessage(msg);
        }

    }

    public static void postToastRes(int resId) {
        Message msg = new Message();
        msg.what = GKApplication.MSG_CROSS_THREAD_TOAST;
        if (GKApplication.getInstance() != null) {
            // The string is resolved here, so the handler receives ready text, just as postToast
            // sends it.
            msg.obj = GKApplication.getInstance().getString(resId);
            GKApplication.getInstance().getHandler().sendMessage(msg);
        }
    }

    public static void killApp(Context context) {
        // The process is ended through GKApplication alone.
        GKApplication.killApplicationMySelf();
    }

    /**
     * A non-cancelable logout prompt. Release logs out with isSwitchLogin false, then shows a
     * retry toast and finishes the MainActivity2 instance. The negative button only dismisses the
     * dialog.
     */
    public static void showSwitchLoginDialog(final Context context) {
        AlertDialogBuilder builder = AlertDialogBuilder.create(context);
        builder.setTitleText(context.getString(R.string.tip));
        builder.setContentText(context.getString(R.string.switch_login_description));
        builder.setCancelable(false);
        builder.setPositiveText(context.getString(R.string.release));
        builder.setPositiveListener(new AlertDialogBuilder.ButtonListener() {
            @Override
            public void onButtonPressed(DialogInterface dialog) {
                SessionFileUtil.logOutWithCallback(context, new OnResultListener() {
                    @Override
                    public void onResult() {
                        DialogUtils2.showToast(R.string.logout_complete_and_retry_again);
                        MainActivity2.getInstance().finish();
                    }
                },false);
            }
        });
        builder.setNegativeListener(new AlertDialogBuilder.ButtonListener() {
            @Override
            public void onButtonPressed(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.build().show();
    }

    public static void showNewVersionDialog(Context context, AlertDialogBuilder.ButtonListener listener, FileMetaData data) {
        // With no metadata, no dialog is shown and the caller gets no signal.
        if (data == null) {
            return;
        }
        AlertDialogBuilder builder = AlertDialogBuilder.create(context);
        // The title embeds the file name and the body shows its parent path; the caller's listener
        // handles the positive button.
        builder.setTitleText(String.format(context.getString(R.string.tip_find_new_version), data.getName()));
        builder.setContentText(data.getParentPath());
        builder.setCancelable(false);
        builder.setPositiveListener(listener);
        builder.setNegativeListener(null);
        // Any exception from building or showing the dialog is caught, so in that case nothing is
        // shown.
        try{
            builder.build().show();
        }catch (Exception e){}
    }

    public static void showClearCacheDialog(Context context, final OnResultListener listener) {
        // All four paths are read when the dialog is built, so the delete step uses the values
        // captured at that moment.
        final String directory = YKConfig.getFileDirectory();
        // Thumbnails sit in a ".thumbnail/" subfolder of the offline cache path.
        final String thumbnailPath = OfflineCache.getCachePath() + ".thumbnail/";
        final String tempPath = OfflineCache.getTempPath();
        final String imagePath = ImageCache.getCacheDir(GKApplication.getInstance()).getPath();
        AlertDialogBuilder builder = AlertDialogBuilder.create(context);
        builder.setContentText(context.getString(R.string.tip_clear_local_cache)).setCancelable(false);
        builder.setPositiveListener(new AlertDialogBuilder.ButtonListener() {
            @Override
            public void onButtonPressed(DialogInterface dialog) {
                // Deletes the file directory, thumbnails, temp files and image cache in this
                // order, then notifies the listener. Deletion results are not checked.
                AppInfo2.deleteFile(directory);
                AppInfo2.deleteFile(thumbnailPath);
                AppInfo2.deleteFile(tempPath);
                AppInfo2.deleteFile(imagePath);
                listener.onResult();
            }
        });
        builder.setNegativeListener(null);
        builder.build().show();
    }

    /**
     * Only one button is set. context must be an Activity, or the cast in the listener throws
     * ClassCastException before killApp runs.
     */
    public static void showNoSdcardDialog(final Context context) {
        AlertDialogBuilder builder = AlertDialogBuilder.create(context);
        builder.setContentText(context.getString(R.string.tip_start_no_sdcard)).setTitleText(context.getString(R.string.app_name)).setCancelable(false);
        builder.setPositiveListener(new AlertDialogBuilder.ButtonListener() {
            @Override
            public void onButtonPressed(DialogInterface dialog) {
                ((Activity) context).finish();
                killApp(context);
            }
        });
        builder.build().show();
    }

}
