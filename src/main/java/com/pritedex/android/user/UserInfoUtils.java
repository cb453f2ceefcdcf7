/*
 * Converts SIP provisioning data between SipInfo and JSON, validates ids, phone numbers, passwords
 * and emails with regular expressions, and reshapes call numbers. It also derives a per-device
 * PJSIP instance id and stores the access token from a login response. Field names differ between
 * the two forms: sip_password is stored under sip_passwd, sip_phone under phone and sip_user_name
 * under username. The regex checks use matches(), so the whole string must fit the pattern.
 */
package com.pritedex.android.user;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.pritedex.android.EasiioApplication;
import com.pritedex.android.log.MarketLog;
import com.pritedex.android.utils.DeviceUtils;

import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoUtils {

	private static final String TAG = "[PRITEDEX] UserInfoUtils";

	public static String createSipJson(SipInfo info) {
		if (null == info)
			return null;
		try {
			JSONObject infoObj = new JSONObject();
			// Empty or null fields are written as "" so every key is always present.
			infoObj.put("sip_passwd",
					TextUtils.isEmpty(info.sip_password) ? "" : 
						info.sip_password);

			infoObj.put("phone",
					TextUtils.isEmpty(info.sip_phone) ? "" : 
						info.sip_phone);

			infoObj.put("sip_realm",
					TextUtils.isEmpty(info.sip_realm) ? "" : 
						info.sip_realm);
			infoObj.put("sip_authid",
					TextUtils.isEmpty(info.sip_authid) ? "" : 
						info.sip_authid);
			infoObj.put("username",
					TextUtils.isEmpty(info.sip_user_name) ? "" : 
						info.sip_user_name);

			// Only proxy slot 1 goes into the array, so a round trip through getProvisionInfo
			// loses slots 2 and 3.
			JSONArray proxies = new JSONArray();

			final JSONObject proxiesObj = new JSONObject();
			proxiesObj.put("host",
					TextUtils.isEmpty(info.sip_proxies_host1) ? "" : 
						info.sip_proxies_host1);
			proxiesObj.put("transport",
					TextUtils.isEmpty(info.sip_proxies_transport1) ? ""
							: info.sip_proxies_transport1);
			proxiesObj.put("port",
					TextUtils.isEmpty(info.sip_proxies_port1) ? "" : 
						info.sip_proxies_port1);
			proxies.put(proxiesObj);
			
			infoObj.put("sip_proxies", proxies);
			// the JSON holds the SIP password, so its content is not logged
			MarketLog.w(
					TAG,
					"Create sip info json");
			return infoObj.toString();
		} catch (Exception e) {

		}
		// Reached for null info or any JSON exception, which is swallowed without logging.
		return null;
	}

	public static SipInfo getProvisionInfo(String jsonStr) {
		try {
			JSONObject infoObj = new JSONObject(jsonStr);
			SipInfo info = new SipInfo();
			// getString throws when a key is missing, so one absent field makes the whole parse
			// return null.
			info.sip_password = infoObj.getString("sip_passwd");
			info.sip_phone = infoObj.getString("phone");
			info.sip_realm = infoObj.getString("sip_realm");
			
			info.sip_authid = infoObj.getString("sip_authid");
			info.sip_user_name = infoObj.getString("username");

			JSONArray proxies = infoObj.getJSONArray("sip_proxies");

			// Entries after the third are ignored; with an empty array all proxy slots stay null.
			if (proxies.length() > 0) {
				JSONObject proxiesObj = proxies.getJSONObject(0);
				info.sip_proxies_host1 = proxiesObj.getString("host");
				info.sip_proxies_transport1 = proxiesObj.getString("transport");
				info.sip_proxies_port1 = proxiesObj.getString("port");
			}
			if (proxies.length() > 1) {
				JSONObject proxiesObj = proxies.getJSONObject(1);
				info.sip_proxies_host2 = proxiesObj.getString("host");
				info.sip_proxies_transport2 = proxiesObj.getString("transport");
				info.sip_proxies_port2 = proxiesObj.getString("port");
			}
			if (proxies.length() > 2) {
				JSONObject proxiesObj = proxies.getJSONObject(2);
				info.sip_proxies_host3 = proxiesObj.getString("host");
				info.sip_proxies_transport3 = proxiesObj.getString("transport");
				info.sip_proxies_port3 = proxiesObj.getString("port");
			}
			return info;
		} catch (Exception e) {
			MarketLog.e(TAG,
					"Save provision info failed : "
							+ e.toString());
		}
		return null;
	}

	public static boolean isUserId(String userId) {
		if (TextUtils.isEmpty(userId))
			return false;
		// Accepts exactly ten digits beginning with 788 or 799, such as 7881234567; 7881234 fails.
		String prefix = "^(788\\d{7})|(799\\d{7})$";
		Pattern pattern = Pattern.compile(prefix);
		return pattern.matcher(userId).matches();
	}

	public static boolean isExtNumber(String ext) {
		if (TextUtils.isEmpty(ext))
			return false;
		// Counts characters only, so 101 and abcd pass and 10001 fails.
		return ext.length() < 5 ? true : false;
	}

	/**
	 * Matches 10 digits or 1 followed by 10 digits. There is no empty check here, so callers must
	 * pass a non-null string, because Pattern.matcher throws on null.
	 */
	public static boolean isPhoneCorrect(String number) {
		String prefix = "^([0-9]{10})|(1[0-9]{10})$";
		Pattern pattern = Pattern.compile(prefix);
		return pattern.matcher(number).matches();
	}

	public static boolean isPasswordCorrect(String password) {
		String prefix = "^[a-zA-Z0-9]{8,20}$";
		Pattern pattern = Pattern.compile(prefix);
		return pattern.matcher(password).matches();
	}

	public static boolean isEmail(String email) {
		String prefix = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern pattern = Pattern.compile(prefix);
		return pattern.matcher(email).matches();
	}

	public static boolean isPhoneNumber(String number) {
		// Accepted forms: 10 digits, any 11 digits, +1 and 10 digits, and 861 or +861 followed by
		// 10 digits.
		String prefix = "^(1[0-9]{10})|(\\d{10})|(\\+1[0-9]{10})|(861[0-9]{10})|(\\d{11})|(\\+861[0-9]{10})$";
		Pattern pattern = Pattern.compile(prefix);
		return pattern.matcher(number).matches();
	}

	public static boolean isChinesePhone(String number) {
		String prefix = "^(1[0-9]{10})$";
		Pattern pattern = Pattern.compile(prefix);
		return pattern.matcher(number).matches();
	}

	public static String formatCallNumber(String callNumber) {
		if (TextUtils.isEmpty(callNumber))
			return "";
		if (callNumber.startsWith("86"))
			return callNumber.length() == 13 ? "+" + callNumber : callNumber;
		return callNumber;
	}

	public static String getNumberFromRemote(String remoteUri) {

		if (TextUtils.isEmpty(remoteUri))
			return null;

		// For sip:1001@host the text between the first colon and the first @ gives 1001. If there
		// is no colon, the colon is the first character, or @ comes first, the input is returned
		// unchanged.
		int startIndex = remoteUri.indexOf(":");
		int endIndex = remoteUri.indexOf("@");
		if (!(endIndex > startIndex && startIndex > 0 && endIndex > 0)) {
			return remoteUri;
		}
		return remoteUri.substring(startIndex + 1, endIndex);
	}

	public static String getPJSIPInstanceId(String sip) {
		Context context = EasiioApplication.getContextEasiio();
		String deviceId = DeviceUtils.getDeviceId();
		deviceId = sip + "@" + deviceId;
		// Concatenating with "" turns a null ANDROID_ID into the text null instead of failing.
		String tmstr = "" + Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The high 64 bits come from the ANDROID_ID hash, sign-extended, and the low 64 bits from
		// the hash of sip@deviceId shifted left 32, so the lowest 32 bits are always zero. The
		// same device and SIP account always give the same id.
		UUID deviceUuid = new UUID(tmstr.hashCode(),
				((long) deviceId.hashCode()) << 32);
		String uuid = deviceUuid.toString();
		uuid = new String(uuid);

		return uuid;
	}
	
	/**
	 * Returns false and saves nothing when the result is not JSON or has no access_token.
	 */
	public static boolean parseLoginInfoAndSaveAccessToken(String pbxUserId, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String accessToken = jsonObject.getString("access_token");
			EasiioApplication.saveAccessToken(pbxUserId, accessToken);
		} catch (Exception e) {
			MarketLog.e(
					TAG,
					"parseLoginInfoAndSaveAccessToken failed : "
							+ e.toString());
			return false;
		}
		return true;
	}
}
