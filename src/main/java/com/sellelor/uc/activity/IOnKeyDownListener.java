/*
 * Callback for key-down events, given Android's key code and KeyEvent, returning a boolean.
 */
package com.sellelor.uc.activity;

import android.view.KeyEvent;

public interface IOnKeyDownListener {
	
	boolean onKeyDown(int keyCode, KeyEvent event);

}
