// Stand-in for the box remote-control SDK (com.sellelor.sdk.control, QSRemoteControl), which cannot be had:
// a failed join: the stand-in's results are never handled by the SDK itself, so the app shows the message.
package com.sellelor.sdk.control.sdk;

import android.app.Activity;

public class ConferenceErrorResult {
    private final int errorCode;
    private final String errorMessage;

    public ConferenceErrorResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** true when the SDK showed the error itself */
    public boolean handleErrorMessage(Activity activity) {
        return false;
    }
}
