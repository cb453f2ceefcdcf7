/*
 * Turns numeric error ids into localized toast messages and sorts ids into normal and special
 * errors.
 */
package com.sellelor.tasksdk.common.ui;

import android.content.Context;
import android.widget.Toast;

import com.sellelor.tasksdk.R;

public class ErrorHandler {
    /**
     * 显示错误toast提示
     */
    public static void showErrorToast(Context context, int errorId) {
        // Id 170 shows the no-network text, 171 the network-error text, and 173, 174 and 178 the
        // server-response text. Any other id, including 0, falls to the generic operate-failed
        // text.
        switch (errorId) {
            case 170:
                Toast.makeText(context, context.getString(R.string.common_nonetwork_msg), Toast.LENGTH_LONG).show();
                break;
            case 171:
                Toast.makeText(context, context.getString(R.string.common_network_error_msg), Toast.LENGTH_LONG).show();
                break;
            case 173:
            case 174:
            case 178:
                Toast.makeText(context, context.getString(R.string.common_server_response_error_msg), Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(context, context.getString(R.string.ts_err_common_operate_failed), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * 显示网络响应超时提示
     */
    public static void showTimeoutToast(Context context) {
        // Uses the short toast duration, whereas showErrorToast uses the long one.
        Toast.makeText(context, context.getString(R.string.ts_timeout_error), Toast.LENGTH_SHORT).show();
    }

    public static boolean isNormalError(int errorId) {
        // The exact negation of isSpecialError: only 1012 and 1016 give false.
        return errorId != 1012 && errorId != 1016;
    }

    public static boolean isSpecialError(int errorId) {
        return errorId == 1012 || errorId == 1016;
    }
}
