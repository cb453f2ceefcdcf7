/*
 * Parses a mount list response into CompareMount objects through CompareMount.parseJson, skipping
 * null results. An unparseable "response" gives null. Code 200 without "list" gives an empty list,
 * and every other code also gives an empty, non-null mounts list.
 */
package com.velvovik.cloud.data;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.velvovik.library.data.BaseData;

public class MountListData extends BaseData{
	private ArrayList<CompareMount> mounts;

	public static MountListData fromBundle(Bundle bundle){
		MountListData data = new MountListData();

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(bundle.getString("response"));
		} catch (Exception e) {
		}

		if (jsonObject == null) return null;

		int code = bundle.getInt("code");
		data.setCode(code);
		if (code == 200){
			JSONArray jsonArray = jsonObject.optJSONArray("list");
			ArrayList<CompareMount> mounts = new ArrayList<CompareMount>();
			if(jsonArray != null){
				for (int i = 0; i < jsonArray.length(); i++){
					CompareMount mount = CompareMount.parseJson(jsonArray.optJSONObject(i));
					if (mount != null)
						mounts.add(mount);
				}
			}

			data.setMounts(mounts);
		}
		else{
			// Unlike the other list types here, error_code and error_msg are not read for non-200
			// codes.
			data.setMounts(new ArrayList<CompareMount>());
		}

		return data;
	}

	public ArrayList<CompareMount> getMounts() {
		return mounts;
	}

	public void setMounts(ArrayList<CompareMount> mounts) {
		this.mounts = mounts;
	}
}
