/*
 * Maps a numeric request error code to user-facing text from the application's string resources.
 */
package com.velvovik.yunku.embed.dispatch;

import com.velvovik.cloud.GKApplication;
import com.velvovik.yunku.embed.R;

public class ErrorMessages {

    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case 40310:
                return GKApplication.getInstance().getString(R.string.no_operate_permission);
            default:
                // Any other code is appended to the generic text; for example, 500 gives the
                // request_error string followed by ":500".
                return GKApplication.getInstance().getString(R.string.request_error) + ":" + errorCode;
        }
    }
}
