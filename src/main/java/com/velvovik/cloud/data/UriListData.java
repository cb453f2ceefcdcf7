/*
 * Reads a list of address strings from a response Bundle in the constructor, taking the "uris"
 * array when present and otherwise the "urls" array, so callers get one field either way. The code
 * is always stored. When "response" is not a JSON object nothing else is set, and non-200 codes
 * fill error_code and error_msg.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import com.velvovik.library.data.BaseData;

public class UriListData extends BaseData {
	private String[] uris;

	public UriListData(Bundle bundle) {
		super();

		int code = bundle.getInt("code");
		this.setCode(code);

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(bundle.getString("response"));
		} catch (Exception e) {
		}

		if (jsonObject != null) {
			if (code == 200) {
				// "uris" wins when both keys exist; with neither key, uris stays null.
				if (jsonObject.has("uris")) {
					JSONArray array = jsonObject.optJSONArray("uris");
					String[] urisArray = new String[array.length()];
					for (int i = 0; i < array.length(); i++)
						urisArray[i] = array.optString(i);

					uris = urisArray;
				} else if (jsonObject.has("urls")) {
					JSONArray array = jsonObject.optJSONArray("urls");
					String[] urlsArray = new String[array.length()];
					for (int i = 0; i < array.length(); i++)
						urlsArray[i] = array.optString(i);

					uris = urlsArray;
				}
			} else {
				this.setErrorCode(jsonObject.optInt("error_code"));
				this.setErrorMsg(jsonObject.optString("error_msg"));
			}
		}
	}

	public String[] getUris() {
		return uris;
	}

}
