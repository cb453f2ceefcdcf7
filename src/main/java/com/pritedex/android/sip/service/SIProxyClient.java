/*
 * Callback interface whose only method signals a change in service connection state.
 */
package com.pritedex.android.sip.service;

public interface SIProxyClient
{
	abstract public void onServiceConnectionStateChange();
	
}
