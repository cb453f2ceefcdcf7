/*
 * Carries a status code, a message and, on success, the file from the background step of the
 * bridge tasks to their main-thread step.
 */
package com.velvovik.yunku.embed.jsbridge;

import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;

class OperationResult {
    int code;
    String message;
    FileData file;
    boolean isRedirect;
    CompareMount mount;

    protected OperationResult(int code, String message, FileData file) {
        this.code = code;
        this.message = message;
        this.file = file;
        this.mount = mount;
    }
}
