/*
 * Wraps a response status together with an int value supplied by the caller; the JSON response is
 * read only for error details.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.BaseData;

import org.json.JSONObject;

public class ValueResultData extends BaseData {
	private int value;

	/**
	 * Returns null if the response is missing or unparsable, even though the value comes from the
	 * caller. The value is stored for every code, and error_code and error_msg are copied only
	 * when the code is not 200.
	 */
	public static ValueResultData fromBundle(Bundle data,int value) {
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(data.getString("response"));
		} catch (Exception e) {
		}

		if (jsonObject == null) {
			return null;
		}

		ValueResultData result = new ValueResultData();

		int code = data.getInt("code");

		result.setCode(code);
		result.setValue(value);
		if (code != 200) {
			result.setErrorCode(jsonObject.optInt("error_code"));
			result.setErrorMsg(jsonObject.optString("error_msg"));
		}

		return result;
	}

	

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
