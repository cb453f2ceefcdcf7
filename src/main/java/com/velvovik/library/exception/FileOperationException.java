/*
 * File-operation exception whose getErrorMessage maps error code 101 to the localized
 * file-not-exist tip and hands every other code to GKException.
 */
package com.velvovik.library.exception;

import com.velvovik.library.ResourceIds;

public class FileOperationException extends GKException {
	public FileOperationException(String message) {
		super(message);
	}

	public FileOperationException(int errorCode) {
		super(errorCode);
	}

    @Override
    public String getErrorMessage() {
        String errorMessage = "";
        // An instance built from a message keeps code 0, so it falls through to the parent's
        // unknown-exception text.
        switch (errorCode){
            case 101:
                errorMessage = getContext().getString(ResourceIds.StringIds.tip_file_not_exist);
                break;
            default:
                errorMessage = super.getErrorMessage();
                break;
        }
        return errorMessage;
    }
}
