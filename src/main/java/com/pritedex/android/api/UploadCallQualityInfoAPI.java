/*
 * Checks network availability, then gathers device and network details and builds the
 * quality-upload URL on the caller's thread, logging the call id and quality value. The task it
 * submits has an empty body, so the listener is called only when the network is unavailable; on
 * every other path it receives no callback.
 */
package com.pritedex.android.api;

import android.content.Context;

import com.pritedex.android.EasiioApplication;
import com.pritedex.android.http.PBXUrls;
import com.pritedex.android.log.MarketLog;
import com.pritedex.android.status.StatusBean;
import com.pritedex.android.threadmng.ThreadManager;
import com.pritedex.android.utils.DateTimeUtils;
import com.pritedex.android.utils.DeviceUtils;
import com.pritedex.android.utils.NetworkUtils;
import com.pritedex.android.utils.StatusUtils;

public class UploadCallQualityInfoAPI {

	public static void uploadCallQualityInfo(final Context context, final String call_id, final String caller, final String callee, final double call_quantity, final IResponseListener listener) {
		MarketLog.i("[PRITEDEX]UploadCallQualityInfoAPI", "uploadCallQualityInfo... call_id = " + call_id);
		// This check runs on the caller's thread, so the network-unavailable callback is
		// synchronous.
		if (!NetworkUtils.isEasiioAvailable(context)) {
			if (null != listener) {
				listener.onResponseResult(false, APIConstants.STATUS_CODE_NETWORK_UNAVALIABLE, null, null);
			}
			return;
		}
		
		// The IP address, signal level and device name below all come from this local status
		// snapshot.
		StatusBean.NetworkBean network = StatusUtils.getLocalStatus(context);
		String os_version = DeviceUtils.getAndroidReleaseVersion();
		String mac_address = DeviceUtils.getMacString();
		String occur_time = DateTimeUtils.getCurrentTimeStr();
		String ip_address = network.getIpAddress();
		String signal_strength = String.valueOf(network.getSignalLevel());
		String phone_type = network.getDeviceName();
		
		String access_token = EasiioApplication.getAccessToken();
		// This URL uses the PHP REST base rather than the PBX REST base used by the other API
		// helpers.
		String url = PBXUrls.getPBXNewPhpRestAPIUrl()+"rest/app/token/call/uploadCallQualityInfo";
		MarketLog.w("[PRITEDEX]UploadCallQualityInfoAPI", "uploadCallQualityInfo url = " + url + " " + call_id + " " + call_quantity);
		ThreadManager.getNewInstance().submitTask(new Runnable() {
			@Override
			public void run() {
				// no upload is performed
			}
		});
	}
}
