/*
 * Declares one callback that takes a String, for implementing classes to handle.
 */
package com.sellelor.uc.activity.contact;

public interface OnTouchingLetterChangedListener {
    public void onTouchingLetterChanged(String s);
}
