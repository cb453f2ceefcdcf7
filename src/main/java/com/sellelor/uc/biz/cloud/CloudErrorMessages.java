/*
 * Turns a cloud SDK error code into a localized message from the app's string resources.
 */
package com.sellelor.uc.biz.cloud;

import android.content.Context;

import com.sellelor.uc.R;

public class CloudErrorMessages {

    /**
     * 获取相应错误码的错误提示
     */
    public static String getErrorMessage(Context context, int errorCode) {
        int msgId;
        // Four auth codes and four common codes each have their own string; any other code,
        // including 0, falls back to the generic operation-failure message, so every input yields
        // some message.
        switch (errorCode) {
        case 401141:
            msgId = R.string.yunku_auth_error_401141;
            break;
        case 401142:
            msgId = R.string.yunku_auth_error_401142;
            break;
        case 401143:
            msgId = R.string.yunku_auth_error_401143;
            break;
        case 401144:
            msgId = R.string.yunku_auth_error_401144;
            break;

        case 40000:
            msgId = R.string.yunku_common_error_40000;
            break;
        case 40003:
            msgId = R.string.yunku_common_error_40003;
            break;
        case 40402:
            msgId = R.string.yunku_common_error_40402;
            break;
        case 40310:
            msgId = R.string.yunku_common_error_40310;
            break;
        default:
            msgId = R.string.common_operate_failure_msg;
            break;
        }

        // The context must be non-null, since getString is called on it.
        return context.getString(msgId);
    }
}
