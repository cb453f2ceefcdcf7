package com.velvovik.library.callback;

/**
 * Told once when an action (a confirm, a logout, a load) has finished.
 */
public interface OnResultListener {
    void onResult();
}
