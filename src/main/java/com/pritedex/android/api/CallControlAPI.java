/*
 * Sends call-control requests (toggling a call action, placing a two-number call, and hanging it
 * up) to the PBX REST API. Each method first validates its arguments; on failure it calls the
 * listener at once on the caller's thread. Otherwise it reads the access token, builds the URL on
 * the caller's thread and hands the HTTP exchange to a ThreadManager task. The listener is
 * therefore called later from that worker thread. Every callback is guarded, so a null listener is
 * allowed and simply means the result is dropped.
 */
package com.pritedex.android.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pritedex.android.EasiioApplication;
import com.pritedex.android.call.APICallInfo;
import com.pritedex.android.call.VoipAPICallActivity;
import com.pritedex.android.http.HttpUtils;
import com.pritedex.android.http.PBXUrls;
import com.pritedex.android.log.MarketLog;
import com.pritedex.android.threadmng.ThreadManager;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CallControlAPI {
	/**
	 * These values are sent as the "action" form field by callToggle.
	 */
	public static final String CALL_TOGGLE_ACTION_HANGUP = "hangup";
	public static final String CALL_TOGGLE_ACTION_RECORD_START = "record_start";
	public static final String CALL_TOGGLE_ACTION_RECORD_STOP = "record_stop";
	/**
	 * call-toggle
	 * @param context
	 * @param sipCallId
	 * @param action
	 * @param listener
	 */
	public static void callToggle(final Context context, final String sipCallId, final String action, final IResponseListener listener) {
		MarketLog.i("[PRITEDEX]CallControlAPI", "callToggle... sipCallId = " + sipCallId + ", action = " + action);
		// Callback runs synchronously here, before any task is submitted; this method passes a
		// null message, while the two PSTN methods pass "".
		if (TextUtils.isEmpty(sipCallId) || TextUtils.isEmpty(action)) {
			MarketLog.e("[PRITEDEX]CallControlAPI", "callToggle call Id or action is null.");
			if (null != listener) {
				listener.onResponseResult(false, APIConstants.STATUS_CODE_FAILED, null, null);
			}
			return;
		}

		// The token and URL are captured before submission, so the request uses the token current
		// at call time even if it changes while the task waits.
		final String accessToken = EasiioApplication.getAccessToken();
		final String url = PBXUrls.getPBXRestAPIUrl() + "call/toggle/";
		MarketLog.i("[PRITEDEX]CallControlAPI", "callToggle url = " + url);
		ThreadManager.getNewInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("callid", sipCallId));
					nvps.add(new BasicNameValuePair("action", action));

					HttpResponse response = HttpUtils.executeHttpPostRequestWithToken(nvps, accessToken, url);
					if (response != null) {
						// The body is read before the status check so that it is logged for failed
						// responses too; the response body is otherwise ignored by this method.
						String entity = EntityUtils.toString(response.getEntity());
						MarketLog.i("[PRITEDEX]CallControlAPI", "callToggle():statusLine:" + response.getStatusLine() + ", Entity: " + entity);
						// Only exactly 200 counts as success; any other status, such as 204, is
						// reported as STATUS_CODE_FAILED.
						if (response.getStatusLine().getStatusCode() == 200) {
							if (null != listener) {
								listener.onResponseResult(true, APIConstants.STATUS_CODE_SUCCESS, null, null);
							}
						} else {
							if (null != listener) {
								listener.onResponseResult(false, APIConstants.STATUS_CODE_FAILED, null, null);
							}
						}
					} else {
						if (null != listener) {
							listener.onResponseResult(false, APIConstants.STATUS_CODE_FAILED, null, null);
						}
					}
				} catch (IOException e) {
					MarketLog.e("[PRITEDEX]CallControlAPI", "callToggle(): ", e);
					if (null != listener) {
						listener.onResponseResult(false, APIConstants.STATUS_CODE_FAILED, null, null);
					}
				}
			}
		});
	}

	/**
	 * make a call with two phone number
	 * 
	 * @param context
	 * @param sourcePstn
	 * @param targetPstn
	 * @param record
	 * @param showScreen
	 * @param listener
	 */
	public static void makeCallWithTwoPSTN(final Context context, final String sourcePstn, final String targetPstn, final boolean record, final boolean showScreen, final IResponseListener listener) {
		if (TextUtils.isEmpty(sourcePstn) || TextUtils.isEmpty(targetPstn)) {
			MarketLog.e("[PRITEDEX]CallControlAPI", "makeCallWithTwoPSTN some params is null.");
			if (null != listener) {
				listener.onResponseResult(false, APIConstants.STATUS_CODE_FAILED, "", null);
			}
			return;
		}

		final String accessToken = EasiioApplication.getAccessToken();
		// Both numbers go into the path, e.g. source 100 and target 200 give base +
		// "makecall/100/to/200/".
		final String url = PBXUrls.getPBXRestAPIUrl() + "makecall/" + sourcePstn + "/to/" + targetPstn + "/";
		MarketLog.w("[PRITEDEX]CallControlAPI", "makeCallWithTwoPSTN url = " + url);
		ThreadManager.getNewInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					// The boolean is sent as the form value "1" or "0".
					nvps.add(new BasicNameValuePair("record", record ? "1" : "0"));

					HttpResponse response = HttpUtils.executeHttpPostRequestWithToken(nvps, accessToken, url);
					if (response != null) {
						String entity = EntityUtils.toString(response.getEntity());
						if (response.getStatusLine().getStatusCode() == 200) {
							// The 200 body is deserialized into an APICallInfo, which is both
							// handed to the call screen and passed as the listener's object.
							APICallInfo apiCallInfo = EasiioApplication.getGson().fromJson(entity, new TypeToken<APICallInfo>() {
							}.getType());

							if (showScreen) {
								Intent intent = new Intent(EasiioApplication.getContextEasiio(), VoipAPICallActivity.class);
								intent.putExtra("com.pritedex.android.EXTRA_API_CALL_INFO", apiCallInfo);
								// The activity is started from the application context on a worker
								// thread, and Android requires FLAG_ACTIVITY_NEW_TASK when
								// starting an activity from a non-activity context.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								EasiioApplication.getContextEasiio().startActivity(intent);
							}
							if (null != listener) {
								listener.onResponseResult(true, APIConstants.STATUS_CODE_SUCCESS, null, apiCallInfo);
							}
						} else {
							// A non-200 body is expected to be JSON carrying "errno" and "errmsg",
							// which become responseCode and responseString; a missing key or
							// non-JSON body throws and is reported as STATUS_CODE_FAILED by the
							// catch below.
							if (!TextUtils.isEmpty(entity)) {
								JSONObject json = new JSONObject(entity);
								int errno = json.getInt("errno");
								String errmsg = json.getString("errmsg");

								if (null != listener) {
									listener.onResponseResult(false, errno, errmsg, null);
								}
							} else {
								if (null != listener) {
									listener.onResponseResult(false, APIConstants.STATUS_CODE_FAILED, null, null);
								}
							}
						}
					} else {
						if (null != listener) {
							listener.onResponseResult(false, APIConstants.STATUS_CODE_FAILED, null, null);
						}
					}
				} catch (Exception e) {
					MarketLog.e("[PRITEDEX]CallControlAPI", "makeCallWhithAllphone(): ", e);
					if (null != listener) {
						listener.onResponseResult(false, APIConstants.STATUS_CODE_FAILED, null, null);
					}
				}
			}
		});
	}

	/**
	 * Hangup targets the same makecall URL as makeCallWithTwoPSTN, but sends a DELETE with a form
	 * body instead of a POST. Success and error handling mirror that method, without launching any
	 * screen.
	 */
	public static void hangupCallWithTwoPSTN(final Context context, final String sourcePstn, final String targetPstn, final String callId, final String retryId, final IResponseListener listener) {
		if (TextUtils.isEmpty(sourcePstn) || TextUtils.isEmpty(targetPstn) || TextUtils.isEmpty(callId)) {
			if (null != listener) {
				listener.onResponseResult(false, APIConstants.STATUS_CODE_FAILED, "", null);
			}
			return;
		}

		final String accessToken = EasiioApplication.getAccessToken();
		final String url = PBXUrls.getPBXRestAPIUrl() + "makecall/" + sourcePstn + "/to/" + targetPstn + "/";
		MarketLog.w("[PRITEDEX]CallControlAPI", "hangupCallWithTwoPSTN url = " + url);
		ThreadManager.getNewInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("call_id", callId));
					// retry_id is sent only when non-empty; call_id is always present because the
					// check above rejects an empty one.
					if (!TextUtils.isEmpty(retryId)) {
						nvps.add(new BasicNameValuePair("retry_id", retryId));
					}

					HttpResponse response = HttpUtils.executeHttpDeleteWithBodyAndToken(url, accessToken, nvps);
					if (response != null) {
						String entity = EntityUtils.toString(response.getEntity());
						MarketLog.i("[PRITEDEX]CallControlAPI", "hangupCallWithTwoPSTN():statusLine:" + response.getStatusLine() + ", Entity: " + entity);
						if (response.getStatusLine().getStatusCode() == 200) {
							APICallInfo apiCallInfo = EasiioApplication.getGson().fromJson(entity, new TypeToken<APICallInfo>() {
							}.getType());
							if (null != listener) {
								listener.onResponseResult(true, APIConstants.STATUS_CODE_SUCCESS, null, apiCallInfo);
							}
						} else {
							if (!TextUtils.isEmpty(entity)) {
								JSONObject json = new JSONObject(entity);
								int errno = json.getInt("errno");
								String errmsg = json.getString("errmsg");

								if (null != listener) {
									listener.onResponseResult(false, errno, errmsg, null);
								}
							} else {
								if (null != listener) {
									listener.onResponseResult(false, APIConstants.STATUS_CODE_FAILED, null, null);
								}
							}
						}
					} else {
						if (null != listener) {
							listener.onResponseResult(false, APIConstants.STATUS_CODE_FAILED, null, null);
						}
					}
				} catch (Exception e) {
					MarketLog.e("[PRITEDEX]CallControlAPI", "hangupCallWithTwoPSTN(): ", e);
					if (null != listener) {
						listener.onResponseResult(false, APIConstants.STATUS_CODE_FAILED, null, null);
					}
				}
			}
		});
	}
}
