/*
 * Holds an AlertDialog reference and dismisses it only when set and currently showing.
 */
package com.sellelor.uc.base.widget;

import android.support.v7.app.AlertDialog;

public class AlertDialogHolder {
	private AlertDialog dialog;
	
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
