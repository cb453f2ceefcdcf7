/*
 * Callback that receives the position of a member row to delete.
 */
package com.sellelor.uc.adapter;

public interface OnMemberDeleteListener {
	void deleteMember(int position);
}
