/*
 * Callbacks for a popup being shown and for an item of type T being chosen in it.
 */
package com.sellelor.uc.activity.chat;

import android.widget.PopupWindow;

public interface PopupActionListener<T> {
    
    public void onPopupShow(PopupWindow pw);
    
    public void onPopupItemSelected(PopupWindow pw, T obj);
}
