/*
 * Shared result codes for the API helpers. Negative STATUS_CODE values report local or transport
 * outcomes through IResponseListener, RESPONSE_CODE values are server error numbers, and
 * LoginResult pairs each login outcome with a numeric code and an English message.
 */
package com.pritedex.android.api;

public class APIConstants {
	/**
	 * Success is 0 and every local failure status is negative (-200 to -202), so none of them can
	 * collide with the positive server response codes declared below.
	 */
	public final static int STATUS_CODE_SUCCESS = 0;
	public final static int STATUS_CODE_FAILED = -200;
	public final static int STATUS_CODE_NETWORK_UNAVALIABLE = -201;
	public final static int STATUS_CODE_ACCESSTOKEN_NULL = -202;
	
	public final static int RESPONSE_CODE_FAILED_DEVELOPER_KEY_ERROR = 500;	// Developer Key错误
	public final static int RESPONSE_CODE_FAILED_DEVELOPER_KEY_OR_TOKEN_EMPTY = 501;	// Developer key或token不能为空
	public final static int RESPONSE_CODE_FAILED_ACCESS_TOKEN_ERROR = 508; // accessToken错误
	public final static int RESPONSE_CODE_FAILED_NEED_PARAM_EMPTY = 512;	//某个参数值为空
	
	public enum LoginResult {
		LOGIN_SUCCESS(0, "Success"),
		LOGIN_FAILED_UNKNOWN(-1, "Failed unknown"), 
		LOGIN_FAILED_DEVELOPER_KEY_NULL(-2, "Developer key is empty."), 
		LOGIN_FAILED_DEVELOPER_KEY_ERROR(-3, "Developer key is invalid."), 
		LOGIN_FAILED_SERVER_ERROR(-4, "Server error."),
		LOGIN_FAILED_REQUEST_TIMEOUT(-5, "Request timeout."), 
		LOGIN_FAILED_TOKEN_NULL(-6, "Token is empty."),
		LOGIN_FAILED_GET_LOGIN_USER_INFO_FAILED(-7, "Get login user info failed."), 
		LOGIN_FAILED_NETWORK_ERROR(-8, "Network error."),  
		LOGIN_FAILED_GET_PROVISION_FAILED(-9, "Get provision failed."),  
		LOGIN_FAILED_USER_ID_OR_PASSWORD_NULL(-10, "Login name or password is empty."),
		LOGIN_FAILED_GET_DOMAIN(-11, "Get domain failed."), 	
		LOGIN_FAILED_GET_LOGIN_INFO(-12, "Get login token failed."),
		LOGIN_FAILED_ERROR_USER_ID(-13, "Error user id."),
		LOGIN_FAILED_ERROR_DEVELOPER_KEY_NO_PERMISSION(-14, "No permission to create new user by this developer key."),
		LOGIN_FAILED_CALLING(-15, "Calling");
		
		private final int code;
		private final String msg;
		private LoginResult(int code, String msg){
			this.code = code;
			this.msg = msg;
		}
		
		/**
		 * Scans values() in declaration order and returns the first entry whose code matches. An
		 * unknown code such as 42 falls back to LOGIN_FAILED_UNKNOWN (-1), so this method never
		 * returns null.
		 */
		public static LoginResult get(int code) {
			for(LoginResult lr : values()) {
				if(code == lr.code()) {
					return lr;
				}
			}
			return LOGIN_FAILED_UNKNOWN;
		}
		
		public int code() {
			return this.code;
		}
		
		public String msg() {
			return this.msg;
		}
	}
}
