/*
 * Exception carrying an integer error code that getErrorMessage turns into a localized string
 * through the application context. Code 0 gives the unknown-exception text and any other code
 * gives an empty string; subclasses extend the switch for their own codes.
 */
package com.velvovik.library.exception;

import android.content.Context;

import com.velvovik.library.CustomApplication;
import com.velvovik.library.ResourceIds;

public class GKException extends Exception {

    protected int errorCode;

    /**
     * Leaves errorCode at 0, so getErrorMessage returns the unknown-exception text, not this
     * message.
     */
    public GKException(String message) {
        super(message);
    }

    public GKException(int errorCode) {
        super("");
        this.errorCode = errorCode;
    }

    /**
     * Resolves strings through the application singleton, so a message can be built without an
     * Activity.
     */
    protected Context getContext() {
        return CustomApplication.getInstance();
    }

    public String getErrorMessage() {
        String errorMessage = "";
        switch (errorCode){
            case 0:
                errorMessage = getContext().getString(ResourceIds.StringIds.unknown_exception);
                break;
            default:
                errorMessage = "";
                break;
        }
        return errorMessage;
    }

}
