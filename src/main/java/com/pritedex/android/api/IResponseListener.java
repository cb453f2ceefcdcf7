/*
 * Callback through which API helpers report each request's outcome.
 */
package com.pritedex.android.api;

public interface IResponseListener {
	void onResponseResult(boolean success, int responseCode, String responseString, Object object);
}
