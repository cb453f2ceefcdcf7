/*
 * Click handler that passes a row position, fixed when the listener is created, to an
 * OnMemberDeleteListener; a null delegate makes the click do nothing.
 */
package com.sellelor.uc.adapter;

import android.view.View;

public class OnLeftDeleteListener implements View.OnClickListener {

	private OnMemberDeleteListener onMemberDeleteListener;
	private int position;

	public OnLeftDeleteListener(int position, OnMemberDeleteListener onMemberDeleteListener) {
		this.onMemberDeleteListener = onMemberDeleteListener;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (onMemberDeleteListener != null) {
			onMemberDeleteListener.deleteMember(position);
		}
	}

}
