/*
 * Turns numeric error codes from database, network and board operations into toasts or dialogs for
 * the user. showDbError handles database codes and showNetworkError handles network and server
 * codes. The two board methods first match their own codes and pass every other code to
 * showNetworkError, which then shows its own toast. normalizeErrorCode keeps four codes and
 * collapses any other to UCC_SERVER_RESPONSE_ERRORCODE.
 */
package com.sellelor.uc.base.common;

import android.content.Context;
import android.content.DialogInterface;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DialogHelper;
import com.sellelor.uc.biz.settings.LoginManager;

public class ErrorHandler {
    private static final String TAG = "ErrorHandler";

    public static void showDbError(Context context, int errorCode) {
        switch (errorCode) {
            // disk full
            case ErrorCodeConstants.DATABASE_NOSPACE_ERRORCODE:
                DialogHelper.showToastWithContext(context.getString(R.string.common_disk_full_msg),
                        context, true);
                break;

            // database cannot be accessed, ask the user to quit
            case ErrorCodeConstants.DATABASE_FILEACCESS_ERRORCODE:
                // Sets the check_user_database flag in the default, app-wide preferences before
                // the dialog opens; putBoolean commits at once, so the flag is stored even if the
                // user exits from the dialog.
                LogUtil.d(TAG, "database need check!!!");
                PrefsManager.getDefaultInstance().putBoolean("check_user_database",
                        true);
                // The first listener exits the whole application; the second has an empty body, so
                // that button only does what the dialog itself does on a click.
                DialogHelper.showShortCustomAlertMessage(context.getString(R.string.common_prompt_dialog_title),
                        context.getString(R.string.common_db_access_error),
                        context,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyApplication.getInstance().exit();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        },
                        false);
                break;

            // A no-data result is silent here, while showNetworkError shows the empty-load message
            // for the same code.
            case ErrorCodeConstants.DATABASE_NODATA_ERRORCODE:
                break;

            default:
                // Any other database code is logged with its value and shown as a generic
                // operation error.
                LogUtil.d(TAG, "db operate error, errorCode = %d", errorCode);
                DialogHelper.showToastWithContext(context.getString(R.string.common_db_operate_error),
                        context, true);
                break;
        }
    }

    /**
     * dismissListener is accepted so the board methods can pass theirs through; this method itself
     * shows at most one toast.
     */
    public static void showNetworkError(Context context,
                                        int errorCode,
                                        DialogInterface.OnDismissListener dismissListener) {
        String msg;
        // Several codes share a message: -1, the server-response code and any unknown code all
        // show the server error text, and the connect and HTTP response codes both show the
        // network error text.
        switch (errorCode) {
            case -1:
                msg = context.getString(R.string.common_server_errorresponse_msg);
                break;

            case ErrorCodeConstants.UCC_NONETWORK_ERRORCODE:
                msg = context.getString(R.string.common_nonetwork_msg);
                break;

            case ErrorCodeConstants.UCC_NETWORK_CONNECT_ERRORCODE:
                msg = context.getString(R.string.common_network_error_msg);
                break;

            case ErrorCodeConstants.UCC_HTTP_RESPONSE_ERROR:
                msg = context.getString(R.string.common_network_error_msg);
                break;

            case ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE:
                msg = context.getString(R.string.common_server_errorresponse_msg);
                break;

            // default sits in the middle, but Java matches case labels by value regardless of
            // order, so DATABASE_NODATA_ERRORCODE and the session timeout still reach their own
            // cases below.
            default:
                LogUtil.d(TAG, "unknown resultCode = %d", errorCode);
                msg = context.getString(R.string.common_server_errorresponse_msg);
                break;

            case ErrorCodeConstants.DATABASE_NODATA_ERRORCODE:
                msg = context.getString(R.string.common_load_empty_msg);
                break;

            // session no longer valid, log out
            case ErrorCodeConstants.UCC_RESPONSE_SESSION_TIMOUT:
                // On a session timeout the login cache is cleared in the background and msg stays
                // null, so no toast is shown.
                LogUtil.info(TAG, "mergeNetError->errorCode = %d, will logout", errorCode);
                LoginManager.getInstance().clearCacheAsync();
                msg = null;
                break;

        }
        // Every path except the session timeout sets a message string, so that case is the one
        // that skips the toast.
        if (null != msg) {
            DialogHelper.showToastWithContext(msg, context, true);
        }
    }

    public static void showBbsMessageError(Context context,
                                  int errorCode,
                                  DialogInterface.OnDismissListener dismissListener) {
        String msg;
        // Two message-specific codes get their own text; the same 710304 means a deleted task in
        // showBbsTaskError.
        switch (errorCode) {
            case 710304:
                msg = context.getString(R.string.uc_bbs_msg_not_exist_or_deleted_alert);
                break;
            case 710307:
                msg = context.getString(R.string.uc_bbs_msg_deleted_failed_alert);
                break;
            default:
                // msg is set to null so the toast below is skipped and the toast from
                // showNetworkError is the only one shown.
                msg = null;
                showNetworkError(context, errorCode, dismissListener);
                break;
        }
        if (null != msg) {
            DialogHelper.showToastWithContext(msg, context, true);
        }
    }

    /**
     * 看板-任务提示语
     */
    public static void showBbsTaskError(Context context,
                                           int errorCode,
                                           DialogInterface.OnDismissListener dismissListener) {
        String msg;
        // Each listed code maps to exactly one task string; for example 710315 shows
        // uc_bbs_task_feed_repeat.
        switch (errorCode) {
            case 710304:
                msg = context.getString(R.string.uc_bbs_task_deleted_alert);
                break;
            case 710353:
                msg = context.getString(R.string.uc_bbs_task_forbid_feedback);
                break;
            case 710335:
                msg = context.getString(R.string.bbs_task_loc_err);
                break;
            case 710106:
                msg = context.getString(R.string.bbs_task_too_frequently_err);
                break;
            case 710107:
                msg = context.getString(R.string.bbs_task_version_update_err);
                break;
            case 710311:
                msg = context.getString(R.string.uc_bbs_task_expired);
                break;
            case 710312:
                msg = context.getString(R.string.uc_bbs_task_cancelled_alert);
                break;
            case 710313:
                msg = context.getString(R.string.uc_bbs_task_not_exist);
                break;
            case 710314:
                msg = context.getString(R.string.uc_bbs_task_feed_failed);
                break;
            case 710315:
                msg = context.getString(R.string.uc_bbs_task_feed_repeat);
                break;
            case 710316:
                msg = context.getString(R.string.uc_bbs_task_feed_not_exist);
                break;
            case 710317:
                msg = context.getString(R.string.uc_bbs_task_feed_handled);
                break;
            case 710318:
                msg = context.getString(R.string.uc_bbs_task_audit_status);
                break;
            case 710319:
                msg = context.getString(R.string.uc_bbs_task_close_failed);
                break;
            case 710320:
                msg = context.getString(R.string.uc_bbs_task_feed_not_exist_cannot_edit);
                break;
            case 710321:
                msg = context.getString(R.string.uc_bbs_task_feed_cannot_edit);
                break;
            case 710322:
                msg = context.getString(R.string.uc_bbs_task_subtask_not_exist);
                break;
            case 710323:
                msg = context.getString(R.string.uc_bbs_task_submmit_failed);
                break;
            case 710324:
                msg = context.getString(R.string.uc_bbs_task_num_incorrect);
                break;
            case 710325:
                msg = context.getString(R.string.uc_bbs_task_txt_num);
                break;
            case 710326:
                msg = context.getString(R.string.uc_bbs_task_subtask_save_failed);
                break;
            case 710327:
                msg = context.getString(R.string.uc_bbs_task_is_sbummited);
                break;
            case 710328:
                msg = context.getString(R.string.uc_bbs_task_is_audited);
                break;
            case 710329:
                msg = context.getString(R.string.uc_bbs_task_no_data);
                break;
            case 710330:
                msg = context.getString(R.string.uc_bbs_task_incorrect_data);
                break;
            case 710331:
                msg = context.getString(R.string.uc_bbs_task_no_img_desc);
                break;
            default:
                // Unlisted codes, such as -1, go to showNetworkError, and msg stays null so only
                // one toast appears.
                msg = null;
                showNetworkError(context, errorCode, dismissListener);
                break;
        }
        if (null != msg) {
            DialogHelper.showToastWithContext(msg, context, true);
        }
    }

    /**
     * Keeps the known operation-failure codes, maps everything else to 173.
     */
    public static int normalizeErrorCode(int errorCode) {
        // For example 4055 is returned unchanged, while 500 or -1 becomes
        // UCC_SERVER_RESPONSE_ERRORCODE.
        switch (errorCode) {
            case 1010:
            case 4055:
            case 10362:
            case 10387:
                break;

            default:
                errorCode = ErrorCodeConstants.UCC_SERVER_RESPONSE_ERRORCODE;
                break;
        }
        return errorCode;
    }

}
