/*
 * Holds the outcome of a token request, parsed from a Bundle with an int code and a JSON response
 * string. Code 200 fills the access token, expiry, refresh token and dateline; any other code
 * fills error and error_description instead, leaving the token fields null.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import org.json.JSONObject;

public class OauthData {

	/**
	 * Stays 0 until fromBundle or setCode assigns it.
	 */
	private int code = 0;
	private String accessToken, errorDescription,refreshToken,
	error;
	private int expiresIn;
	private long dateline;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}


	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}


	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	/**
	 * The returned text contains the access token itself, alongside the code and error
	 * description.
	 */
	@Override
	public String toString() {
		return "OauthData [code=" + code + ", errorDesc=" + errorDescription
				+ ", token=" + accessToken + "]";
	}

	/**
	 * Returns null if the response is missing or not valid JSON; absent keys on either branch
	 * become empty strings or zero through the opt methods.
	 */
	public static OauthData fromBundle(Bundle data) {
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(data.getString("response"));
		} catch (Exception e) {
		}

		if (jsonObject == null) {
			return null;
		}

		OauthData result = new OauthData();

		int code = data.getInt("code");

		result.setCode(code);

		if (code == 200) {
			result.setAccessToken(jsonObject.optString("access_token"));
			result.setExpiresIn(jsonObject.optInt("expires_in"));
			result.setRefreshToken(jsonObject.optString("refresh_token"));
			result.setDateline(jsonObject.optLong("dateline"));
		}else {
			result.setErrorDescription(jsonObject.optString("error_description"));
			result.setError(jsonObject.optString("error"));

		}
		return result;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

}
