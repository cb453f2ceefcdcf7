/*
 * A single-method callback; implementers receive onProgressDialogCancel with no arguments.
 */
package com.pritedex.android.utils;

public interface OnProgressDialogCancelListener {
    void onProgressDialogCancel();
}
