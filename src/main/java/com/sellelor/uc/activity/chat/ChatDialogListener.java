/*
 * A single callback that reports a dialog and which of its buttons was clicked.
 */
package com.sellelor.uc.activity.chat;

import android.app.Dialog;

public interface ChatDialogListener {
    
    void onDialogButtonClick(Dialog dialog, int which);
}
