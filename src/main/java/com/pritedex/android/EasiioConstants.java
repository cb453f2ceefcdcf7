/*
 * Collects shared names and values: SharedPreferences key names and key builders, broadcast action
 * and extra names, the call notification id, ringout result codes, avatar sizes and login agent
 * status codes. Per-account builders append the account to a fixed prefix, so each account gets
 * its own key. The developer-specific builders also read the developer key or token from
 * EasiioApplication each time they are called.
 */
package com.pritedex.android;

import com.pritedex.android.utils.DensityUtils;

import java.util.Map;

public class EasiioConstants {

	/**
	 * Ringout outcome codes: 1 for success, 2 for failure.
	 */
	public static final int	RINGOUT_RESULT_OK								= 1;
	public static final int	RINGOUT_RESULT_FAIL								= 2;

	/**
	 * DensityUtils.dp_px produces these once, when the class is first initialised. They are not
	 * compile-time constants and keep the value computed at that moment.
	 */
	public static final int	AVATAR_WIDTH_HEIGHT								= DensityUtils.dp_px(50.0F);
	public static final int	AVATAR_ROUND_LENGTH								= DensityUtils.dp_px(5.0F);

	// SharedPreference name
	public static final String	EASIIO_SHARED_PREFERENCE						= "Easiio_Shared_Preference";

	public static final String	EASIIO_INCOMING_CALL_RINGTONE					= "Easiio_Incoming_Call_Ringtone_";

	public static final String	EASIIO_SDK_LOG_NAME								= "Easiio_SDK_Log_Name";

	public static String getEchoTypePreferencesStr() {
		return "Easiio_Echo_Type";
	}

	public static String getAudioModePreferencesStr() {
		return "Easiio_Audio_Mode";
	}

	/**
	 * String concatenation turns a null account into "null". For example, "alice" gives
	 * "Easiio_Login_Agent_Status_alice" and null gives "Easiio_Login_Agent_Status_null".
	 */
	public static String getLoginAgentStatusPreferencesStr(String user_account) {
		return "Easiio_Login_Agent_Status_" + user_account;
	}

	public static String getAccessTokenPreferencesStr(String user_account) {
		return "Easiio_Access_Token_" + user_account;
	}

	/**
	 * This key is built from EASIIO_INCOMING_CALL_RINGTONE, so changing that prefix changes every
	 * ringtone key.
	 */
	public static String getIncomingCallRingtone(String user_account) {
		return EASIIO_INCOMING_CALL_RINGTONE + user_account;
	}

	public static String getProvisionInfoPreferencesStr(String user_account) {
		return "Easiio_Provision_Info_" + user_account;
	}

	public static String getSipSettingsPreferencesStr(String user_account) {
		return "Easiio_SIP_Settings_" + user_account;
	}

	public static String getCurrentPBXUserIdPreferencesStr() {
		return "Easiio_Current_PBX_User_ID";
	}

	/**
	 * The developer key is read at call time, so each developer key gets a separate domains entry.
	 */
	public static String getDevDomainsPreferencesStr() {
		return "Easiio_Dev_Domains_" + EasiioApplication.getEasiioDeveloperKey();
	}

	/**
	 * The key changes whenever the developer key, token, account or params differ. Null params end
	 * the key with a bare underscore, so account "alice" gives "..._alice_". A map adds its
	 * toString() form, and the entry order depends on the map type.
	 */
	public static String getDevLoginUserInfoPreferencesStr(String user_account, Map<String, String> params) {
		return "Easiio_Dev_Login_User_Info_" + EasiioApplication.getEasiioDeveloperKey() + "_" + EasiioApplication.getEasiioToken() + "_" + user_account + "_" + (params != null ? params.toString() : "");
	}

	// EXTRA
	public static final String	EXTRA_API_CALL_INFO								= "com.pritedex.android.EXTRA_API_CALL_INFO";

	// ACTION
	public static final String	ACTION_VOIP_STOP_INCOMING_CALL					= "com.pritedex.android.action.ACTION_VOIP_STOP_INCOMING_CALL";
	/**
	 * The start action, the next two actions and the stop action above are the four that
	 * EasiioCallNotification registers its receiver for.
	 */
	public static final String	ACTION_VOIP_START_INCOMING_CALL					= "com.pritedex.android.action.ACTION_VOIP_START_INCOMING_CALL";
	public static final String	ACTION_VOIP_MISSED_INCOMING_CALL				= "com.pritedex.android.action.ACTION_VOIP_MISSED_INCOMING_CALL";
	public static final String	ACTION_VOIP_CALL_CHANGED						= "com.pritedex.android.action.ACTION_VOIP_CALL_CHANGED";
	public static final String	ACTION_NETWORK_STATE_CHANGED					= "com.pritedex.android.action.ACTION_NETWORK_STATE_CHANGED";
	public static final String	ACTION_UPDATE_TWO_CALL_STATE					= "com.pritedex.android.action.ACTION_UPDATE_TWO_CALL_STATE";

	/**
	 * EasiioCallNotification's receiver reads this extra and the next four: the incoming CallInfo,
	 * number, name, call count and call state.
	 */
	public static final String	EXTRA_VOIP_INCOMING_CALL_INFO					= "com.pritedex.android.extra.EXTRA_VOIP_INCOMING_CALL_INFO";
	public static final String	EXTRA_VOIP_CALL_TO_NUMBER						= "com.pritedex.android.extra.EXTRA_VOIP_CALL_TO_NUMBER";
	public static final String	EXTRA_VOIP_CALL_TO_NAME							= "com.pritedex.android.extra.EXTRA_VOIP_CALL_TO_NAME";
	public static final String	EXTRA_VOIP_CALL_COUNT							= "com.pritedex.android.extra.EXTRA_VOIP_CALL_COUNT";
	public static final String	EXTRA_VOIP_CALL_STATE							= "com.pritedex.android.extra.EXTRA_VOIP_CALL_STATE";
	public static final String	EXTRA_VOIP_HAS_VIDEO							= "com.pritedex.android.extra.EXTRA_VOIP_HAS_VIDEO";

	public static final String	EXTRA_TWO_CALL_CALL_ID							= "com.pritedex.android.EXTRA_TWO_CALL_CALL_ID";
	public static final String	EXTRA_TWO_CALL_CALL_CALLER						= "com.pritedex.android.EXTRA_TWO_CALL_CALL_CALLER";
	public static final String	EXTRA_TWO_CALL_CALL_CALLEE						= "com.pritedex.android.EXTRA_TWO_CALL_CALL_CALLEE";
	public static final String	EXTRA_TWO_CALL_CALL_STATE						= "com.pritedex.android.EXTRA_TWO_CALL_CALL_STATE";

	public static final String	EXTRA_CONFERENCE_INVITE_CONFERENCE_JSON_STR		= "com.pritedex.android.EXTRA_CONFERENCE_INVITE_CONFERENCE_JSON_STR";

	// Notification ID
	public static final int		NOTIFICATION_ID_CALL_UPDATE						= 1001;

	/**
	 * Login agent status codes: 0 for logged out, 1 for logged in.
	 */
	public static int			EASIIO_LOGIN_AGENT_STATUS_LOGOUT				= 0;
	public static int			EASIIO_LOGIN_AGENT_STATUS_LOGINED				= 1;
}
