/*
 * Reports a load's progress and its completion, with a success flag and an error code.
 */
package com.velvovik.library.data;

public interface LoadCallback {
    public void onLoadComplete(boolean success, final int errorCode);

    public void onProgress(int progress);
}
