/*
 * Callback that is told the index of the view switched to.
 */
package com.sellelor.uc.activity;

public interface OnViewChangeListener {
	
	void OnViewChange(int viewIndex);

}
