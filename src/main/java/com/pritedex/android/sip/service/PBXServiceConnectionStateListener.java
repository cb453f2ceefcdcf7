/*
 * Single callback reporting the service connection state as an int.
 */
package com.pritedex.android.sip.service;

public interface PBXServiceConnectionStateListener {
	void onServiceConnectionStateChanged(int serviceState);
}
