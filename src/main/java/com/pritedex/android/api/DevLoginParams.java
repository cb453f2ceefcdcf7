/*
 * String keys for login parameters and for the selected outside group's id, phone and name, plus
 * consecutive integer issue-type codes starting at 0 for the default.
 */
package com.pritedex.android.api;

public class DevLoginParams {
	// DevLogin参数
	public static final String LOGIN_PARAMS_SERVER_URL = "server_url"; // 服务器url
	public static final String LOGIN_PARAMS_ACCESS_TOKEN = "access_token";
	public static final String LOGIN_PARAMS_USER_FLAG = "user_flag";
	public static final String LOGIN_PARAMS_INTERNATIONA_CALL = "international_call"; // 是否开启国际呼叫
	public static final String LOGIN_PARAMS_NATIONAL_CALL = "national_call"; // 是否开启国内行为
	public static final String LOGIN_PARAMS_CITY_CALL = "city_call"; // 是否开启同城呼叫
	public static final String LOGIN_PARAMS_EASIIO_PSTN = "easiio_pstn"; // easiio分配给用户的PSTN

	// 选择群组参数
	public static final String SELECT_GROUP_PARAMS_OUTSIDE_GROUP_ID = "outside_group_id";
	public static final String SELECT_GROUP_PARAMS_OUTSIDE_GROUP_PHONE = "outside_group_phone";
	public static final String SELECT_GROUP_PARAMS_OUTSIDE_GROUP_NAME = "outside_group_name";

	public static final int ISSUE_TYPE_DEFAULT = 0;
	public static final int ISSUE_TYPE_LOGIN_FAILED = 1;
	public static final int ISSUE_TYPE_CALL_FAILED = 2;
}
