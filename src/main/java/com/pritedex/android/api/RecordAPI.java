/*
 * Fetches call recordings from the PBX REST API, either the full list or the items for one call,
 * each time on a ThreadManager worker task. The network check, token read, request and JSON
 * parsing all run inside that task, so every listener callback, even the network-unavailable one,
 * arrives on the worker thread. A 200 body is parsed with the application's Gson into a typed list
 * that is passed as the listener's object. The two methods differ in failure reporting: on non-200
 * responses getAllRecord forwards the HTTP status itself, while getRecord reports
 * STATUS_CODE_FAILED.
 */
package com.pritedex.android.api;

import android.content.Context;

import com.pritedex.android.EasiioApplication;
import com.pritedex.android.http.HttpUtils;
import com.pritedex.android.http.PBXUrls;
import com.pritedex.android.log.MarketLog;
import com.pritedex.android.record.RecordBean;
import com.pritedex.android.record.RecordItemBean;
import com.pritedex.android.threadmng.ThreadManager;
import com.pritedex.android.utils.NetworkUtils;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class RecordAPI {
	
	/**
	 *  获取所有录音
	 * @param context
	 * @param recordType 1 selects the "c/" endpoint, any other value the "call/" endpoint
	 * @param listener
	 */
	public static void getAllRecord(final Context context, final int recordType, final IResponseListener listener) {
		ThreadManager.getNewInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				try {
					MarketLog.i("[PRITEDEX]RecordAPI", "getAllRecord... recordType = " + recordType);
					// If the network is unavailable, the task reports
					// STATUS_CODE_NETWORK_UNAVALIABLE and returns before any token or URL is
					// built.
					if (!NetworkUtils.isEasiioAvailable(context)) {
						if (null != listener) {
							listener.onResponseResult(false, APIConstants.STATUS_CODE_NETWORK_UNAVALIABLE, null, null);
						}
						return;
					}
					
					String access_token = EasiioApplication.getAccessToken();
					String url = null;
					// The path segment is chosen by recordType: 1 gives base + "c/all/recording/",
					// while any other value, e.g. 0, gives base + "call/all/recording/".
					String env = "call/";
					if (recordType == 1) {
						env = "c/";
					}
					url = PBXUrls.getPBXRestAPIUrl() + env + "all/recording/";
					MarketLog.w("[PRITEDEX]RecordAPI", "getAllRecord url = " + url);
					HttpResponse response = HttpUtils.executeHttpGetRequestWithToken(url, access_token);
					if (response != null) {
						String jsonListString = EntityUtils.toString(response.getEntity());
						MarketLog.i("[PRITEDEX]RecordAPI", "getAllRecord():statusLine:" + response.getStatusLine() + ", Entity: " + jsonListString);
						int statusCode = response.getStatusLine().getStatusCode();
						if (statusCode == 200) {
							// Body is expected to be a JSON array, deserialized to
							// List<RecordBean> via a TypeToken so the generic element type
							// survives erasure.
							List<RecordBean> beanList = EasiioApplication.getGson().fromJson(jsonListString.toString(), new TypeToken<List<RecordBean>>(){}.getType());
							
							if (null != listener) {
								listener.onResponseResult(true, APIConstants.STATUS_CODE_SUCCESS, null, beanList);
							}
						} else {
							if (null != listener) {
								// The raw HTTP status, e.g. 401, is passed as responseCode, so
								// callers may see positive codes here rather than the negative
								// STATUS_CODE values.
								listener.onResponseResult(false, statusCode, null, null);
							}
						}
					} else {
						if (null != listener) {
							listener.onResponseResult(false, APIConstants.STATUS_CODE_FAILED, null, null);
						}
					}
				} catch (IOException e) {
					MarketLog.e("[PRITEDEX]RecordAPI", "getAllRecord(): ", e);
					if (null != listener) {
						listener.onResponseResult(false, APIConstants.STATUS_CODE_FAILED, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * @param context
	 * @param recordType 1 selects the "c/" endpoint, any other value the "call/" endpoint
	 * @param callUUID call uuid
	 * @param listener
	 */
	public static void getRecord(final Context context, final int recordType, final String callUUID, final IResponseListener listener) {
		ThreadManager.getNewInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				try {
					MarketLog.i("[PRITEDEX]RecordAPI", "getRecord... callUUID = " + callUUID);
					if (!NetworkUtils.isEasiioAvailable(context)) {
						if (null != listener) {
							listener.onResponseResult(false, APIConstants.STATUS_CODE_NETWORK_UNAVALIABLE, null, null);
						}
						return;
					}
					
					String access_token = EasiioApplication.getAccessToken();
					String url = null;
					String env = "call/";
					if (recordType == 1) {
						env = "c/";
					}
					// callUUID goes into the path unchecked, e.g. recordType 0 and "abc" give base
					// + "call/abc/recording/".
					url = PBXUrls.getPBXRestAPIUrl() + env + callUUID + "/recording/";
					MarketLog.w("[PRITEDEX]RecordAPI", "getRecord url = " + url + ", callUUID = " + callUUID);
					HttpResponse response = HttpUtils.executeHttpGetRequestWithToken(url, access_token);
					if (response != null) {
						String jsonListString = EntityUtils.toString(response.getEntity());
						MarketLog.i("[PRITEDEX]RecordAPI", "getRecord():statusLine:" + response.getStatusLine() + ", Entity: " + jsonListString);
						
						// Unlike getAllRecord, any non-200 status here is reported as
						// STATUS_CODE_FAILED rather than the HTTP status.
						if (response.getStatusLine().getStatusCode() == 200) {
							List<RecordItemBean> detailsList = EasiioApplication.getGson().fromJson(jsonListString.toString(), new TypeToken<List<RecordItemBean>>(){}.getType());
							
							if (null != listener) {
								listener.onResponseResult(true, APIConstants.STATUS_CODE_SUCCESS, null, detailsList);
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
					MarketLog.e("[PRITEDEX]RecordAPI", "getRecord(): ", e);
					if (null != listener) {
						listener.onResponseResult(false, APIConstants.STATUS_CODE_FAILED, null, null);
					}
				}
			}
		});
	}
}
