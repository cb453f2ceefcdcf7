/*
 * Parses a response Bundle into a list of OrgMountData. For code 200 it converts each element of
 * the list array with OrgMountData.fromJson; for other codes it copies error_code and error_msg
 * and leaves mounts null.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import com.velvovik.library.data.BaseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrgMountListData extends BaseData {
	private ArrayList<OrgMountData> mounts;

	public static OrgMountListData fromBundle(Bundle data) {
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(data.getString("response"));
		} catch (Exception e) {
		}

		// A missing or invalid response returns null before the code is read.
		if (jsonObject == null) {
			return null;
		}

		OrgMountListData result = new OrgMountListData();

		int code = data.getInt("code");

		result.setCode(code);

		if (code == 200) {
			JSONArray jsonArray = jsonObject.optJSONArray("list");
			// The list is created before the array check, so a success result carries a non-null
			// list even when the list key is absent.
			ArrayList<OrgMountData> softwares = new ArrayList<OrgMountData>();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					OrgMountData softwareData = OrgMountData
							.fromJson(jsonArray.optJSONObject(i));
					softwares.add(softwareData);
				}
			}

			result.setMounts(softwares);
		} else {
			result.setErrorCode(jsonObject.optInt("error_code"));
			result.setErrorMsg(jsonObject.optString("error_msg"));
		}

		return result;
	}

	public ArrayList<OrgMountData> getMounts() {
		return mounts;
	}

	public void setMounts(ArrayList<OrgMountData> mounts) {
		this.mounts = mounts;
	}

}
